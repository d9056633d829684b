package com.torsavio.module.basecommon;

import com.bralevex.library.baselibrary.entity.UserEntity;
import com.bralevex.library.baselibrary.http.HttpResult;
import com.torsavio.module.basecommon.log.LogEntry;
import com.torsavio.module.basecommon.request.FaceVerifyRequest;
import com.torsavio.module.basecommon.request.LoginRequest;
import com.torsavio.module.basecommon.response.driver.HealthReportRuleResponse;
import com.torsavio.module.basecommon.response.face.FaceCheckResponse;
import com.torsavio.module.basecommon.response.face.FaceTokenResponse;
import com.torsavio.module.basecommon.response.face.FaceVerifyResponse;

import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The driver API; each call is a POST to the backend's base URL.
 */
public interface LxApi {

    @POST("api/auth/login")
    Single<HttpResult<UserEntity>> login(@Body LoginRequest request);

    @POST("api/driver/healthReportRule")
    Single<HttpResult<HealthReportRuleResponse>> queryHealthReportRule();

    @POST("api/log/upload")
    Single<HttpResult<Object>> uploadLog(@Body Map<String, List<LogEntry>> entries);

    @POST("api/face/token")
    Single<HttpResult<FaceTokenResponse>> getFaceToken();

    @POST("api/face/verify")
    Single<HttpResult<FaceVerifyResponse>> verifyFace(@Body FaceVerifyRequest request);

    @POST("api/face/check")
    Single<HttpResult<FaceCheckResponse>> checkFaceVerify();
}

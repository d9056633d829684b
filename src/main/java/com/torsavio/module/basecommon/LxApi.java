package com.torsavio.module.basecommon;

import com.bralevex.library.baselibrary.entity.UserEntity;
import com.bralevex.library.baselibrary.http.HttpResult;
import com.torsavio.module.basecommon.log.LogEntry;
import com.torsavio.module.basecommon.request.LoginRequest;
import com.torsavio.module.basecommon.response.driver.HealthReportRuleResponse;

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
}

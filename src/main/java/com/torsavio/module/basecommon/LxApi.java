package com.torsavio.module.basecommon;

import com.bralevex.library.baselibrary.entity.UserEntity;
import com.bralevex.library.baselibrary.http.HttpResult;
import com.torsavio.module.basecommon.log.LogEntry;
import com.torsavio.module.basecommon.request.LoginRequest;
import com.torsavio.module.basecommon.request.SendBillRequest;
import com.torsavio.module.basecommon.response.order.CancelOrderResponse;
import com.torsavio.module.basecommon.response.order.CancelRuleResponse;
import com.torsavio.module.basecommon.response.order.OrderDetail;
import com.torsavio.module.basecommon.response.order.OrderEntity;
import com.torsavio.module.basecommon.response.order.OrderImPreview;
import com.torsavio.module.basecommon.response.order.PlatformPayResponse;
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

    @POST("api/order/current")
    Single<HttpResult<OrderEntity>> currentOrder();

    @POST("api/order/detail")
    Single<HttpResult<OrderDetail>> orderDetail(@Body Map<String, Object> body);

    @POST("api/order/cancelRule")
    Single<HttpResult<CancelRuleResponse>> cancelRule(@Body Map<String, Object> body);

    @POST("api/order/arrive")
    Single<HttpResult<Object>> arrive(@Body Map<String, Object> body);

    @POST("api/order/verifyPhone")
    Single<HttpResult<Object>> verifyPassengerPhone(@Body Map<String, Object> body);

    @POST("api/order/pickUp")
    Single<HttpResult<Object>> pickUp(@Body Map<String, Object> body);

    @POST("api/order/arriveDestination")
    Single<HttpResult<Object>> arriveDestination(@Body Map<String, Object> body);

    @POST("api/order/price")
    Single<HttpResult<OrderDetail>> price(@Body Map<String, Object> body);

    @POST("api/order/checkPlatformPay")
    Single<HttpResult<Object>> checkPlatformPay(@Body Map<String, Object> body);

    @POST("api/order/platformPay")
    Single<HttpResult<PlatformPayResponse>> platformPay(@Body Map<String, Object> body);

    @POST("api/order/relay")
    Single<HttpResult<OrderEntity>> relayOrder();

    @POST("api/order/sendBill")
    Single<HttpResult<Object>> sendBill(@Body SendBillRequest request);

    @POST("api/order/cancel")
    Single<HttpResult<CancelOrderResponse>> cancelOrder(@Body Map<String, Object> body);

    @POST("api/order/finish")
    Single<HttpResult<Object>> finishOrder(@Body Map<String, Object> body);

    @POST("api/order/flag")
    Single<HttpResult<Integer>> orderFlag(@Body Map<String, Object> body);

    @POST("api/order/route")
    Single<HttpResult<Object>> uploadRoute(@Body Map<String, Object> body);

    @POST("api/order/imPreview")
    Single<HttpResult<OrderImPreview>> imPreview(@Body Map<String, Object> body);

    @POST("api/order/messages")
    Single<HttpResult<List<Map<String, String>>>> orderMessages(@Body Map<String, Object> body);
}

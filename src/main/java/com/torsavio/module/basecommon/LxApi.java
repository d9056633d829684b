/*
 * Declares the driver app's backend calls for Retrofit. Each method binds one path to a request
 * body and to a response type wrapped in HttpResult, returned as an RxJava Single. Methods without
 * a parameter send no body; the others serialize a typed request object, a LatLon or an untyped
 * Map. Nothing is sent until the Single is subscribed. ConfigHelper, for example, passes
 * commonConfig and ttsConfig to LxHttpUtil.exec.
 */
package com.torsavio.module.basecommon;

import com.bralevex.library.baselibrary.entity.CommonConfig;
import com.bralevex.library.baselibrary.entity.UserEntity;
import com.bralevex.library.baselibrary.http.HttpResult;
import com.torsavio.library.map.entity.LatLon;
import com.torsavio.module.basecommon.entity.ChildrenOrder;
import com.torsavio.module.basecommon.entity.SchedulingEntity;
import com.torsavio.module.basecommon.log.LogEntry;
import com.torsavio.module.basecommon.request.CoordinateRequest;
import com.torsavio.module.basecommon.request.FaceVerifyRequest;
import com.torsavio.module.basecommon.request.LoginRequest;
import com.torsavio.module.basecommon.request.SendBillRequest;
import com.torsavio.module.basecommon.response.order.CancelOrderResponse;
import com.torsavio.module.basecommon.response.order.CancelRuleCountResponse;
import com.torsavio.module.basecommon.response.order.CancelRuleResponse;
import com.torsavio.module.basecommon.response.order.OrderDetail;
import com.torsavio.module.basecommon.response.order.OrderImPreview;
import com.torsavio.module.basecommon.response.order.OrderReportResponse;
import com.torsavio.module.basecommon.response.order.OrderTrackResponse;
import com.torsavio.module.basecommon.response.order.PlatformPayResponse;
import com.torsavio.module.basecommon.response.driver.AdsResponse;
import com.torsavio.module.basecommon.response.driver.AppVersionResponse;
import com.torsavio.module.basecommon.response.driver.DriverProtocolResponse;
import com.torsavio.module.basecommon.response.driver.HealthReportRuleResponse;
import com.torsavio.module.basecommon.response.driver.MessageListResponse;
import com.torsavio.module.basecommon.response.driver.QueryToolsResponse;
import com.torsavio.module.basecommon.response.driver.TTsConfigResponse;
import com.torsavio.module.basecommon.response.driver.TiredResponse;
import com.torsavio.module.basecommon.response.driver.TodaySummary;
import com.torsavio.module.basecommon.response.order.OrderEntity;
import com.torsavio.module.basecommon.response.wallet.BillDailyResponse;
import com.torsavio.module.basecommon.response.face.FaceCheckResponse;
import com.torsavio.module.basecommon.response.face.FaceTokenResponse;
import com.torsavio.module.basecommon.response.face.FaceVerifyResponse;
import com.torsavio.module.basecommon.response.map.HeatOverlayResponse;

import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The driver API; each call is a POST to the backend's base URL.
 */
public interface LxApi {

    /**
     * Answers with the same UserEntity type as getDriverInfo.
     */
    @POST("api/auth/login")
    Single<HttpResult<UserEntity>> login(@Body LoginRequest request);

    @POST("api/driver/healthReportRule")
    Single<HttpResult<HealthReportRuleResponse>> queryHealthReportRule();

    /**
     * The body is a map of named lists, so log entries are grouped under keys rather than sent as
     * one flat list.
     */
    @POST("api/log/upload")
    Single<HttpResult<Object>> uploadLog(@Body Map<String, List<LogEntry>> entries);

    @POST("api/driver/info")
    Single<HttpResult<UserEntity>> getDriverInfo();

    /**
     * The scheduling info comes from getDriverSchedulingInfo; agreeMixedScheduling sends no body
     * and returns an untyped payload.
     */
    @POST("api/driver/scheduling")
    Single<HttpResult<SchedulingEntity>> getDriverSchedulingInfo();

    @POST("api/driver/agreeMixedScheduling")
    Single<HttpResult<Object>> agreeMixedScheduling();

    /** The agreements keyed by their number; 101 is the operating agreement. */
    @POST("api/driver/protocol")
    Single<HttpResult<Map<Integer, DriverProtocolResponse>>> getDriverProtocol();

    /**
     * Shares the OrderEntity result type with relayOrder.
     */
    @POST("api/order/current")
    Single<HttpResult<OrderEntity>> currentOrders();

    /**
     * startWork and stopWork both send a CoordinateRequest, and their payloads are typed Object.
     */
    @POST("api/driver/startWork")
    Single<HttpResult<Object>> startWork(@Body CoordinateRequest request);

    @POST("api/driver/stopWork")
    Single<HttpResult<Object>> stopWork(@Body CoordinateRequest request);

    @POST("api/driver/todaySummary")
    Single<HttpResult<TodaySummary>> todaySummary();

    @POST("api/driver/billDaily")
    Single<HttpResult<BillDailyResponse>> billDaily();

    /**
     * The payload is a list, which may hold no entries.
     */
    @POST("api/driver/tools")
    Single<HttpResult<List<QueryToolsResponse>>> queryTools();

    @POST("api/driver/ads")
    Single<HttpResult<AdsResponse>> queryAds();

    @POST("api/driver/messages")
    Single<HttpResult<MessageListResponse>> messageList();

    /** Body {"id": the message's id}. */
    @POST("api/driver/readMessage")
    Single<HttpResult<Object>> readMessage(@Body Map<String, String> body);

    @POST("api/driver/tired")
    Single<HttpResult<TiredResponse>> checkTired();

    /**
     * ConfigHelper.loadConfig calls this together with ttsConfig and caches each result only when
     * it is non-null.
     */
    @POST("api/config/common")
    Single<HttpResult<CommonConfig>> commonConfig();

    /** Body {"progress": the percentage of the safety video watched}. */
    @POST("api/driver/videoRecord")
    Single<HttpResult<Object>> videoRecord(@Body Map<String, Integer> body);

    @POST("api/config/tts")
    Single<HttpResult<TTsConfigResponse>> ttsConfig();

    /** The state of today's health report: {"state": none, pending, passed or rejected}. */
    @POST("api/driver/healthReport")
    Single<HttpResult<Map<String, String>>> healthReport();

    /**
     * Sends no request body; its result payload is untyped.
     */
    @POST("api/driver/healthReport/submit")
    Single<HttpResult<Object>> submitHealthReport();

    @POST("api/app/version")
    Single<HttpResult<AppVersionResponse>> appVersion();

    /**
     * The face calls use three different types: getFaceToken returns FaceTokenResponse, verifyFace
     * sends a FaceVerifyRequest, and checkFaceVerify takes no body.
     */
    @POST("api/face/token")
    Single<HttpResult<FaceTokenResponse>> getFaceToken();

    @POST("api/face/verify")
    Single<HttpResult<FaceVerifyResponse>> verifyFace(@Body FaceVerifyRequest request);

    @POST("api/face/check")
    Single<HttpResult<FaceCheckResponse>> checkFaceVerify();

    /**
     * Reads the same ChildrenOrder list that updateChildOrders sends back whole.
     */
    @POST("api/driver/childOrders")
    Single<HttpResult<List<ChildrenOrder>>> childOrders();

    /** Body {"orders": the whole list}; answers the list as kept. */
    @POST("api/driver/updateChildOrders")
    Single<HttpResult<List<ChildrenOrder>>> updateChildOrders(@Body Map<String, List<ChildrenOrder>> body);

    /** The demand areas around the point. */
    @POST("api/map/heat")
    Single<HttpResult<HeatOverlayResponse>> heatOverlay(@Body LatLon center);

    /**
     * From here on, most order calls take a Map of String to Object, so the compiler checks
     * neither keys nor value types. A misspelt key is still sent as is.
     */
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

    /**
     * Answers with the same OrderDetail type as orderDetail.
     */
    @POST("api/order/price")
    Single<HttpResult<OrderDetail>> price(@Body Map<String, Object> body);

    /**
     * checkPlatformPay returns an untyped payload, while platformPay returns a
     * PlatformPayResponse.
     */
    @POST("api/order/checkPlatformPay")
    Single<HttpResult<Object>> checkPlatformPay(@Body Map<String, Object> body);

    @POST("api/order/platformPay")
    Single<HttpResult<PlatformPayResponse>> platformPay(@Body Map<String, Object> body);

    /**
     * Takes no body, unlike the other order calls around it.
     */
    @POST("api/order/relay")
    Single<HttpResult<OrderEntity>> relayOrder();

    @POST("api/order/sendBill")
    Single<HttpResult<Object>> sendBill(@Body SendBillRequest request);

    /**
     * Three separate response types cover cancelling: cancelRule gives CancelRuleResponse,
     * checkCancel gives CancelRuleCountResponse, and this call gives CancelOrderResponse.
     */
    @POST("api/order/cancel")
    Single<HttpResult<CancelOrderResponse>> cancelOrder(@Body Map<String, Object> body);

    @POST("api/order/finish")
    Single<HttpResult<Object>> finishOrder(@Body Map<String, Object> body);

    /**
     * The payload is a boxed Integer; auto-unboxing a null value throws NullPointerException.
     */
    @POST("api/order/flag")
    Single<HttpResult<Integer>> orderFlag(@Body Map<String, Object> body);

    @POST("api/order/route")
    Single<HttpResult<Object>> uploadRoute(@Body Map<String, Object> body);

    @POST("api/order/imPreview")
    Single<HttpResult<OrderImPreview>> imPreview(@Body Map<String, Object> body);

    /**
     * Each message is a map of strings, so its fields are read by key rather than through a typed
     * class.
     */
    @POST("api/order/messages")
    Single<HttpResult<List<Map<String, String>>>> orderMessages(@Body Map<String, Object> body);

    @POST("api/order/track")
    Single<HttpResult<OrderTrackResponse>> orderTrack(@Body Map<String, Object> body);

    @POST("api/order/checkCancel")
    Single<HttpResult<CancelRuleCountResponse>> checkCancel(@Body Map<String, Object> body);

    @POST("api/order/cancelReason")
    Single<HttpResult<Object>> cancelReason(@Body Map<String, Object> body);

    /** The order's report, or none. */
    @POST("api/order/report")
    Single<HttpResult<OrderReportResponse>> orderReport(@Body Map<String, Object> body);

    /**
     * submitReport, reportDetail and orderReport all answer with OrderReportResponse.
     */
    @POST("api/report/submit")
    Single<HttpResult<OrderReportResponse>> submitReport(@Body Map<String, Object> body);

    @POST("api/report/detail")
    Single<HttpResult<OrderReportResponse>> reportDetail(@Body Map<String, Object> body);
}

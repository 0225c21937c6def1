package com.valmetec.footprint.config.net.api;

import com.valmetec.footprint.base.ApiResponse;
import com.valmetec.footprint.entity.AppUpdateInfo;
import com.valmetec.footprint.entity.FootprintInfo;
import com.valmetec.footprint.entity.LoginTokenInfo;
import com.valmetec.footprint.entity.QrCodeInfo;
import com.valmetec.footprint.entity.RecordInfo;
import com.valmetec.footprint.entity.UserDetailInfo;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

public interface UserAPI {

    @GET("api/portal/appVersion")
    Observable<ApiResponse<AppUpdateInfo>> appVersion(@Query("versionName") String versionName);

    @GET("api/portal/getQrCodeInfo")
    Observable<ApiResponse<QrCodeInfo>> getQrCodeInfo(@Query("id") String id, @Query("name") String name);

    @GET("api/portal/getRecordList")
    Observable<ApiResponse<RecordInfo>> getRecordList(@Query("pageSize") String pageSize, @Query("page") String page);

    /**
     * body is the JSON {"phone":..,"code":..} from JsonUtil.
     */
    @POST("api/portal/login")
    Observable<ApiResponse<LoginTokenInfo>> login(@Body RequestBody body);

    @GET("api/portal/getPhoneCode")
    Observable<ApiResponse<Object>> getPhoneCode(@Query("picCode") String picCode, @Query("phone") String phone, @Query("deviceId") String deviceId);

    @GET("api/portal/userInfo")
    Observable<ApiResponse<UserDetailInfo>> userInfo();

    /**
     * Answers the stored details.
     */
    @POST("api/portal/saveUserInfo")
    Observable<ApiResponse<UserDetailInfo>> saveUserInfo(@Body UserDetailInfo info);

    @POST("api/portal/uploadFootprint")
    Observable<ApiResponse<Object>> uploadFootprint(@Body List<FootprintInfo> footprints);
}

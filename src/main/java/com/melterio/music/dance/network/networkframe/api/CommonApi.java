/*
 * Retrofit interface that RxService turns into an implementation. Each method returns an rx
 * Observable that runs the request when it is subscribed. Most posts are form-encoded from a field
 * map, which callers can start from HttpsUtil.getCommonPostRequest so the token goes along. Paths
 * have no leading slash, so they resolve against the base URL given to RxService, and each method
 * only works against the base it belongs to. Server calls answer in BaseResp, while the two WeChat
 * look-ups return WxBean directly.
 */
package com.melterio.music.dance.network.networkframe.api;

import com.melterio.music.dance.dto.BannerBean;
import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.dto.SettingBean;
import com.melterio.music.dance.dto.UpdateBean;
import com.melterio.music.dance.dto.UploadBean;
import com.melterio.music.dance.dto.WxBean;
import com.melterio.music.dance.network.networkframe.bean.BaseResp;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import rx.Observable;

/**
 * The server's calls, relative to the base URLs in CommonService: user/, sms/, common/,
 * user_config/, the api root, and WeChat's sns/.
 */
public interface CommonApi {
    /**
     * login, mobilelogin, onekey and wxlogin each answer with the user record inside a LoginBean.
     */
    @FormUrlEncoded
    @POST("login")
    Observable<BaseResp<LoginBean>> login(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("mobilelogin")
    Observable<BaseResp<LoginBean>> loginSms(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("onekey")
    Observable<BaseResp<LoginBean>> numberAuthLogin(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("wxlogin")
    Observable<BaseResp<LoginBean>> loginWx(@FieldMap Map<String, Object> params);

    /**
     * Raw BaseResp: only code and msg are typed, and data is left untyped.
     */
    @FormUrlEncoded
    @POST("logout")
    Observable<BaseResp> logout(@FieldMap Map<String, Object> params);

    /**
     * The payload here is a plain string.
     */
    @FormUrlEncoded
    @POST("send")
    Observable<BaseResp<String>> getSmsCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("register")
    Observable<BaseResp<LoginBean>> register(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("registerwx")
    Observable<BaseResp<LoginBean>> registerWx(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("clear")
    Observable<BaseResp> clearUser(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("changemobile")
    Observable<BaseResp<String>> changePhone(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("avatar")
    Observable<BaseResp> changeAvatar(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("nickname")
    Observable<BaseResp> changeNickname(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("resetpwd")
    Observable<BaseResp> resetPwd(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("replacemobile")
    Observable<BaseResp> replaceMobile(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("mic")
    Observable<BaseResp> setMicConfig(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("music")
    Observable<BaseResp> setMusicConfig(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("audio_mic")
    Observable<BaseResp> setAudioMicConfig(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("audio_music")
    Observable<BaseResp> setAudioMusicConfig(@FieldMap Map<String, Object> params);

    /**
     * Unlike the other logins, this one sends a single serial_no field instead of a field map.
     */
    @FormUrlEncoded
    @POST("visitor")
    Observable<BaseResp<LoginBean>> loginVisitor(@Field("serial_no") String serial_no);

    /**
     * Multipart with one part. The part's body may be a FileRequestBody, which reports upload
     * progress.
     */
    @Multipart
    @POST("upload")
    Observable<BaseResp<UploadBean>> uploadFile(@Part MultipartBody.Part file);

    /**
     * Loads the SettingBean whose four pairs the mic, music, audio_mic and audio_music posts set.
     */
    @GET("index")
    Observable<BaseResp<SettingBean>> getSetting();

    /**
     * Sends the installed version number as a query parameter and gets an UpdateBean back.
     */
    @GET("version")
    Observable<BaseResp<UpdateBean>> checkVersion(@Query("version") int version);

    @GET("banner/list")
    Observable<BaseResp<List<BannerBean>>> getBanner();

    /**
     * Reports a click on the banner with this id.
     */
    @FormUrlEncoded
    @POST("banner/click")
    Observable<BaseResp> clickBanner(@Field("id") String id);

    /**
     * Exchanges an authorization code for access_token and openid. The answer is not a BaseResp,
     * so callers check errcode in the WxBean.
     */
    @GET("oauth2/access_token")
    Observable<WxBean> getWxOpenID(@Query("appid") String appid, @Query("secret") String secret,
                                   @Query("code") String code, @Query("grant_type") String grant_type);

    /**
     * Takes the access_token and openid from the previous call.
     */
    @GET("userinfo")
    Observable<WxBean> getWxUserInfo(@Query("access_token") String access_token, @Query("openid") String openid);
}

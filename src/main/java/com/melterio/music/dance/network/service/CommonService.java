/*
 * Wraps a set of account, upload, settings and banner HTTP calls behind one shared CommonService
 * instance, each method building a CommonApi proxy for one of several base URLs and firing a
 * single request. Every call follows the same Rx chain: the CommonApi observable is passed through
 * RxUtil.handleRestfullResult, subscribed on the io scheduler so the network work stays off the
 * Android main thread, and observed on the main thread so the callback can touch UI. Success goes
 * to callback.onSuccess and any error to the handlerThrowable method inherited from BaseService,
 * so callers only supply a callback and never see the observable.
 */
package com.melterio.music.dance.network.service;

import android.graphics.Bitmap;

import com.melterio.music.dance.network.NetworkMaster;
import com.melterio.music.dance.network.callback.ServiceCallback;
import com.melterio.music.dance.network.callback.UploadCallback;
import com.melterio.music.dance.network.networkframe.api.CommonApi;
import com.melterio.music.dance.network.networkframe.bean.BitmapRequestBody;
import com.melterio.music.dance.network.networkframe.bean.FileRequestBody;
import com.melterio.music.dance.network.networkframe.net.HttpsUtil;
import com.melterio.music.dance.network.networkframe.net.rx.RxService;
import com.melterio.music.dance.network.networkframe.net.rx.RxUtil;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Methods read the base URLs through mInstance rather than this, so getInstance must have run
 * before any request method is called; calling one on an instance built directly with new, before
 * getInstance, dereferences a null mInstance.
 */
public class CommonService extends BaseService {
    /**
     * Created on the first getInstance call and reused afterwards, so the URL fields below are
     * computed once for the life of the process.
     */
    private static CommonService mInstance;
    /**
     * Each of these four host-relative prefixes, and SETTING_SERVER below, is fixed when the
     * instance is built, so a host URL set on NetworkMaster after the first getInstance call is
     * not picked up by any of them.
     */
    public String USER_SERVER = NetworkMaster.getInstance().getHostUrl() + "/api/user/";
    public String COMMON_SERVER = NetworkMaster.getInstance().getHostUrl() + "/api/common/";
    public String API_SERVER = NetworkMaster.getInstance().getHostUrl() + "/api/";
    public String SMS_SERVER = NetworkMaster.getInstance().getHostUrl() + "/api/sms/";
    public String SETTING_SERVER = NetworkMaster.getInstance().getHostUrl() + "/api/user_config/";
    /**
     * Unlike the other base URLs this one is absolute and does not depend on the NetworkMaster
     * host, so getWxOpenID and getWxUserInfo always go to this address.
     */
    public String WX_SERVER = "https://api.weixin.qq.com/sns/";


    /**
     * Lazily creates the single instance on first use and returns the same object on every later
     * call.
     */
    public static CommonService getInstance() {
        if (mInstance == null) {
            mInstance = new CommonService();
        }
        return mInstance;
    }

    /**
     * Sends the params map unchanged to CommonApi.login under USER_SERVER and reports the result
     * or error through callback; loginSms, loginVisitor, numberAuthLogin, loginWx, register and
     * registerWx all share this exact chain and differ only in the CommonApi method they call.
     */
    public void login(Map<String, Object> params, final ServiceCallback callback) {
        // createBasicApi is the factory used for the login, registration, profile-change, SMS,
        // WeChat, version and banner calls, while logout, clearUser and the settings calls use
        // createApiFor and uploads use createApiUploadFor.
        RxService.createBasicApi(CommonApi.class, mInstance.USER_SERVER)
                .login(params)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));

    }

    /**
     * Uploads a file from disk as a multipart part named "file", reporting byte progress through
     * callback.onProgress while the body is written and the final response through
     * callback.onSuccess.
     */
    public void uploadFile(File file, final UploadCallback callback) {
        // The raw file body is created first and then wrapped, so the wrapper below can see each
        // write and turn it into progress events.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // FileRequestBody forwards its progress and total pair straight to the caller's
        // UploadCallback; no scaling or percentage is applied here.
        RequestBody body = new FileRequestBody(requestFile, (progress, total) -> {
            callback.onProgress(progress, total);
        });

        // The part's filename is the file's own name, so uploading a file named clip.mp4 sends the
        // form field "file" with filename clip.mp4.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), body);
        RxService.createApiUploadFor(CommonApi.class, mInstance.COMMON_SERVER)
                .uploadFile(filePart)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    /**
     * Uploads an in-memory bitmap the same way as the File overload, but through BitmapRequestBody
     * with no progress listener, so callback.onProgress is never called from this path.
     */
    public void uploadFile(Bitmap bitmap, final UploadCallback callback) {
        RequestBody body = new BitmapRequestBody(bitmap);
        // The filename is the current millisecond clock value plus ".png", so a clock reading of
        // 1234 yields 1234.png; two uploads in the same millisecond would get the same name.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", System.currentTimeMillis() + ".png", body);
        RxService.createApiUploadFor(CommonApi.class, mInstance.COMMON_SERVER)
                .uploadFile(filePart)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    public void loginSms(Map<String, Object> params, final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.USER_SERVER)
                .loginSms(params)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    /**
     * Unlike the other login calls, this one takes a single serial_no string rather than a params
     * map and passes it through to CommonApi.loginVisitor unchanged.
     */
    public void loginVisitor(String serial_no, final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.USER_SERVER)
                .loginVisitor(serial_no)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    public void numberAuthLogin(Map<String, Object> params, final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.USER_SERVER)
                .numberAuthLogin(params)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    /**
     * Passes all four WeChat OAuth arguments through unchanged to CommonApi.getWxOpenID against
     * WX_SERVER, so the response still goes through handleRestfullResult like the app's own server
     * calls.
     */
    public void getWxOpenID(String APP_ID, String APP_SECRET, String code, String grant_type, final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.WX_SERVER)
                .getWxOpenID(APP_ID, APP_SECRET, code, grant_type)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    /**
     * Takes the access_token and openId, typically the ones obtained from getWxOpenID, and queries
     * the WeChat user-info endpoint under WX_SERVER.
     */
    public void getWxUserInfo(String access_token, String openId, final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.WX_SERVER)
                .getWxUserInfo(access_token, openId)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    public void loginWx(Map<String, Object> params, final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.USER_SERVER)
                .loginWx(params)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    /**
     * Sends the shared body from HttpsUtil.getCommonPostRequest rather than caller-supplied
     * params, so the caller only provides the callback.
     */
    public void logout(final ServiceCallback callback) {
        RxService.createApiFor(CommonApi.class, mInstance.USER_SERVER)
                .logout(HttpsUtil.getCommonPostRequest())
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    /**
     * Uses SMS_SERVER rather than USER_SERVER; the params map is forwarded as-is to
     * CommonApi.getSmsCode.
     */
    public void getSmsCode(Map<String, Object> params, final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.SMS_SERVER)
                .getSmsCode(params)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    public void register(Map<String, Object> params, final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.USER_SERVER)
                .register(params)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    public void registerWx(Map<String, Object> params, final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.USER_SERVER)
                .registerWx(params)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    /**
     * Like logout, this builds its request body from HttpsUtil.getCommonPostRequest and sends it
     * to USER_SERVER through createApiFor.
     */
    public void clearUser(final ServiceCallback callback) {
        RxService.createApiFor(CommonApi.class, mInstance.USER_SERVER)
                .clearUser(HttpsUtil.getCommonPostRequest())
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    /**
     * changePhone, changeAvatar, changeNickname and replaceMobile each forward their params map to
     * the CommonApi method of the same name under USER_SERVER.
     */
    public void changePhone(Map<String, Object> params, final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.USER_SERVER)
                .changePhone(params)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    public void changeAvatar(Map<String, Object> params, final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.USER_SERVER)
                .changeAvatar(params)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    public void changeNickname(Map<String, Object> params, final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.USER_SERVER)
                .changeNickname(params)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    /**
     * The public name differs from the endpoint: this calls CommonApi.resetPwd with the params map
     * as given.
     */
    public void forgetPassword(Map<String, Object> params, final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.USER_SERVER)
                .resetPwd(params)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    public void replaceMobile(Map<String, Object> params, final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.USER_SERVER)
                .replaceMobile(params)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }


    /**
     * The four config setters all post their params map to SETTING_SERVER through createApiFor and
     * differ only in which CommonApi method they invoke.
     */
    public void setMicConfig(Map<String, Object> params, final ServiceCallback callback) {
        RxService.createApiFor(CommonApi.class, mInstance.SETTING_SERVER)
                .setMicConfig(params)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    public void setMusicConfig(Map<String, Object> params, final ServiceCallback callback) {
        RxService.createApiFor(CommonApi.class, mInstance.SETTING_SERVER)
                .setMusicConfig(params)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    public void setAudioMicConfig(Map<String, Object> params, final ServiceCallback callback) {
        RxService.createApiFor(CommonApi.class, mInstance.SETTING_SERVER)
                .setAudioMicConfig(params)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    public void setAudioMusicConfig(Map<String, Object> params, final ServiceCallback callback) {
        RxService.createApiFor(CommonApi.class, mInstance.SETTING_SERVER)
                .setAudioMusicConfig(params)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    /**
     * Takes no arguments and reads the current settings from SETTING_SERVER; the parsed result
     * reaches the caller only through callback.onSuccess.
     */
    public void getSetting(final ServiceCallback callback) {
        RxService.createApiFor(CommonApi.class, mInstance.SETTING_SERVER)
                .getSetting()
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    /**
     * Passes the literal 200 to CommonApi.checkVersion under API_SERVER; the caller cannot change
     * that argument through this method.
     */
    public void checkVersion(final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.API_SERVER)
                .checkVersion(200)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    /**
     * Fetches banners from API_SERVER with no parameters and hands the response to
     * callback.onSuccess on the main thread.
     */
    public void getBanner(final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.API_SERVER)
                .getBanner()
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }

    /**
     * Forwards bannerId unchanged to CommonApi.clickBanner under API_SERVER.
     */
    public void clickBanner(String bannerId, final ServiceCallback callback) {
        RxService.createBasicApi(CommonApi.class, mInstance.API_SERVER)
                .clickBanner(bannerId)
                .compose(RxUtil.handleRestfullResult())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onSuccess(resp),
                        throwable -> mInstance.handlerThrowable(throwable, callback));
    }
}

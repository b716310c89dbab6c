/*
 * Drives every login path for an ILoginView: password, SMS code, visitor, one-key token and
 * WeChat. Most paths show a loading dialog, send one request and map code 1 to loginSuccess and
 * anything else to loginFail. The WeChat path is a chain. getWxOpenID exchanges an authorization
 * code for a token and openid, then calls getWxUserInfo, which stores the unionid and nickname in
 * this presenter, then calls loginWx, which logs in with that unionid. The first argument to
 * loginSuccess is true only for visitor logins.
 */
package com.melterio.music.dance.presenter;

import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.dto.WxBean;
import com.melterio.music.dance.network.Constants;
import com.melterio.music.dance.network.NetworkMaster;
import com.melterio.music.dance.network.callback.ServiceCallback;
import com.melterio.music.dance.network.networkframe.bean.BaseResp;
import com.melterio.music.dance.network.networkframe.net.HttpsUtil;
import com.melterio.music.dance.network.networkframe.net.exception.ApiException;
import com.melterio.music.dance.network.utils.FraCommUtil;
import com.melterio.music.dance.network.utils.StoreUtils;
import com.melterio.music.dance.view.base.BasePresenter;
import com.melterio.music.dance.view.iview.ILoginView;
import com.melterio.music.dance.view.widgets.dialog.DialogHelper;

import java.util.Map;

public class LoginPresenter extends BasePresenter {
    private final ILoginView iLoginView;
    /**
     * Holds null until a getWxUserInfo call succeeds; after that it keeps the last unionid
     * received, even if loginWx then fails.
     */
    private String unionid;
    private String wx_username;

    public LoginPresenter(ILoginView iLoginView) {
        this.iLoginView = iLoginView;
    }

    public void login(Map<String, Object> map) {
        // The dialog opened here is closed in both callbacks, so the user is never left blocked
        // after a reply or an error.
        DialogHelper.showLoadingDialog("登录中", 0L);
        NetworkMaster.getInstance().getCommonService().login(map, new ServiceCallback<BaseResp<LoginBean>>() {
            @Override
            public void onSuccess(BaseResp<LoginBean> resp) {
                DialogHelper.hideDialog();
                if (resp.getCode() == 1) {
                    // Passing false marks this as a non-visitor login; only loginVisitor passes
                    // true.
                    iLoginView.loginSuccess(false, resp.getData());
                } else {
                    iLoginView.loginFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                DialogHelper.hideDialog();
                iLoginView.loginFail(e.errorInfo.error);
            }
        });
    }

    public void loginSms(Map<String, Object> map) {
        DialogHelper.showLoadingDialog("登录中", 0L);
        NetworkMaster.getInstance().getCommonService().loginSms(map, new ServiceCallback<BaseResp<LoginBean>>() {
            @Override
            public void onSuccess(BaseResp<LoginBean> resp) {
                DialogHelper.hideDialog();
                if (resp.getCode() == 1) {
                    iLoginView.loginSuccess(false, resp.getData());
                } else {
                    iLoginView.loginFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                DialogHelper.hideDialog();
                iLoginView.loginFail(e.errorInfo.error);
            }
        });
    }

    public void loginVisitor(Map<String, Object> map) {
        // Sends the value of FraCommUtil.getSystemModel() and shows no loading dialog, unlike the
        // other login paths.
        NetworkMaster.getInstance().getCommonService().loginVisitor(FraCommUtil.getSystemModel(),
                new ServiceCallback<BaseResp<LoginBean>>() {
                    @Override
                    public void onSuccess(BaseResp<LoginBean> resp) {
                        if (resp.getCode() == 1) {
                            iLoginView.loginSuccess(true, resp.getData());
                        } else {
                            iLoginView.loginFail(resp.getMsg());
                        }
                    }

                    @Override
                    public void onError(ApiException e) {
                        iLoginView.loginFail(e.errorInfo.error);
                    }
                });
    }

    /**
     * 一键登录
     *
     * @param accessToken
     */
    public void loginOneKey(String accessToken) {
        DialogHelper.showLoadingDialog("登录中", 0L);
        // Starts from the map returned by HttpsUtil.getCommonPostRequest and adds the accessToken
        // to it.
        Map map = HttpsUtil.getCommonPostRequest();
        map.put("accessToken", accessToken);
        NetworkMaster.getInstance().getCommonService().numberAuthLogin(map, new ServiceCallback<BaseResp<LoginBean>>() {
            @Override
            public void onSuccess(BaseResp<LoginBean> resp) {
                DialogHelper.hideDialog();
                if (resp.getCode() == 1) {
                    iLoginView.loginSuccess(false, resp.getData());
                } else {
                    iLoginView.loginFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                DialogHelper.hideDialog();
                iLoginView.loginFail(e.errorInfo.error);
            }
        });
    }

    /**
     * First step of the WeChat chain: exchanges the OAuth authorization code for an access token
     * and openid, using the app id and the "authorization_code" grant type.
     */
    public void getWxOpenID(String code) {
        DialogHelper.showLoadingDialog("登录中", 0L);
        NetworkMaster.getInstance().getCommonService()
                .getWxOpenID(Constants.WX_APP_ID, "YOUR_WX_APP_SECRET", code, "authorization_code",
                        new ServiceCallback<WxBean>() {
                            @Override
                            public void onSuccess(WxBean bean) {
                                DialogHelper.hideDialog();
                                // An errcode of 0 means the exchange worked, and the chain moves
                                // on. The dialog has already been hidden, so the next two requests
                                // run with no loading dialog.
                                if (bean.getErrcode() == 0) {
                                    getWxUserInfo(bean.getAccess_token(), bean.getOpenid());
                                } else {
                                    iLoginView.loginFail(bean.getErrmsg());
                                    DialogHelper.hideDialog();
                                }
                            }

                            @Override
                            public void onError(ApiException e) {
                                DialogHelper.hideDialog();
                                iLoginView.loginFail(e.errorInfo.error);
                            }
                        });
    }

    public void getWxUserInfo(String accessToken, String openId) {
        NetworkMaster.getInstance().getCommonService().getWxUserInfo(accessToken, openId, new ServiceCallback<WxBean>() {
            @Override
            public void onSuccess(WxBean bean) {
                DialogHelper.hideDialog();
                if (bean.getErrcode() == 0) {
                    // Both values are stored before loginWx is called, so getUnionid and
                    // getWx_username return them whatever the server login result is.
                    unionid = bean.getUnionid();
                    wx_username = bean.getNickname();
                    loginWx(bean.getUnionid());
                } else {
                    iLoginView.loginFail(bean.getErrmsg());
                    DialogHelper.hideDialog();
                }
            }

            @Override
            public void onError(ApiException e) {
                DialogHelper.hideDialog();
                iLoginView.loginFail(e.errorInfo.error);
            }
        });
    }

    public void loginWx(String unionId) {
        Map map = HttpsUtil.getCommonPostRequest();
        map.put("wx_unionid", unionId);
        NetworkMaster.getInstance().getCommonService().loginWx(map, new ServiceCallback<BaseResp<LoginBean>>() {
            @Override
            public void onSuccess(BaseResp<LoginBean> resp) {
                DialogHelper.hideDialog();
                if (resp.getCode() == 1) {
                    // The isWX flag is written only on a successful WeChat login; none of the
                    // other login paths here set it or clear it.
                    StoreUtils.put("isWX",true);
                    iLoginView.loginSuccess(false, resp.getData());
                } else {
                    iLoginView.loginFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                DialogHelper.hideDialog();
                iLoginView.loginFail(e.errorInfo.error);
            }
        });
    }

    /**
     * Returns null until the WeChat chain has reached a successful getWxUserInfo.
     */
    public String getUnionid() {
        return unionid;
    }

    public String getWx_username() {
        return wx_username;
    }
}

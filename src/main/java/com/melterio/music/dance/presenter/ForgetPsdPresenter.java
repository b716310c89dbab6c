/*
 * Resets a password or replaces a mobile number by posting the caller's map, and inherits SMS-code
 * sending from SendSmsPresenter. Both requests report through the same editPsdSuccess and
 * editPsdFail callbacks: code 1 is success, and any other code or an ApiException is a failure
 * with a message.
 */
package com.melterio.music.dance.presenter;

import com.melterio.music.dance.network.NetworkMaster;
import com.melterio.music.dance.network.callback.ServiceCallback;
import com.melterio.music.dance.network.networkframe.bean.BaseResp;
import com.melterio.music.dance.network.networkframe.net.exception.ApiException;
import com.melterio.music.dance.view.iview.IForgetPsdView;
import com.melterio.music.dance.view.widgets.dialog.DialogHelper;

import java.util.Map;

public class ForgetPsdPresenter extends SendSmsPresenter {

    private final IForgetPsdView iForgetPsdView;

    public ForgetPsdPresenter(IForgetPsdView iForgetPsdView) {
        super(iForgetPsdView);
        this.iForgetPsdView = iForgetPsdView;
    }

    public void forgetPassword(Map<String, Object> map) {
        NetworkMaster.getInstance().getCommonService().forgetPassword(map, new ServiceCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                // Hides the dialog first, so it closes whether the server accepts the reset or
                // rejects it.
                DialogHelper.hideDialog();
                if (resp.getCode() == 1) {
                    iForgetPsdView.editPsdSuccess();
                } else {
                    iForgetPsdView.editPsdFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                iForgetPsdView.editPsdFail(e.errorInfo.error);
            }
        });
    }

    /**
     * Uses the same view callbacks as forgetPassword, so a view that starts both requests cannot
     * tell from the callback which one finished.
     */
    public void replaceMobile(Map<String, Object> map) {
        NetworkMaster.getInstance().getCommonService().replaceMobile(map, new ServiceCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                DialogHelper.hideDialog();
                if (resp.getCode() == 1) {
                    iForgetPsdView.editPsdSuccess();
                } else {
                    iForgetPsdView.editPsdFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                iForgetPsdView.editPsdFail(e.errorInfo.error);
            }
        });
    }
}

/*
 * Requests an SMS verification code and reports the outcome to an ISmsView. BindPhonePresenter,
 * ChangePhonePresenter, ForgetPsdPresenter and RegisterPresenter extend it to get this step. Both
 * overloads post the caller's map to getSmsCode. Code 1 calls sendSmsSuccess, and any other code
 * or an ApiException calls sendSmsFail with a message.
 */
package com.melterio.music.dance.presenter;

import android.widget.TextView;

import com.melterio.music.dance.network.NetworkMaster;
import com.melterio.music.dance.network.callback.ServiceCallback;
import com.melterio.music.dance.network.networkframe.bean.BaseResp;
import com.melterio.music.dance.network.networkframe.net.exception.ApiException;
import com.melterio.music.dance.view.base.BasePresenter;
import com.melterio.music.dance.view.iview.ISmsView;

import java.util.Map;

public class SendSmsPresenter extends BasePresenter {

    /**
     * Private to this class, so subclasses keep their own reference to the same view in order to
     * reach their narrower callbacks.
     */
    private final ISmsView iSmsView;

    public SendSmsPresenter(ISmsView iSmsView) {
        this.iSmsView = iSmsView;
    }

    public void sendSMS(Map<String, Object> map) {
        NetworkMaster.getInstance().getCommonService().getSmsCode(map, new ServiceCallback<BaseResp<String>>() {
            @Override
            public void onSuccess(BaseResp<String> resp) {
                if (resp.getCode() == 1) {
                    // This overload has no widget to return, so the view receives null and must
                    // allow for it.
                    iSmsView.sendSmsSuccess(null);
                } else {
                    iSmsView.sendSmsFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                iSmsView.sendSmsFail(e.errorInfo.error);
            }
        });
    }

    /**
     * Same request as the one-argument overload, but the given TextView is passed back on success
     * so the view knows which control started the send.
     */
    public void sendSMS(Map<String, Object> map, TextView textView) {
        NetworkMaster.getInstance().getCommonService().getSmsCode(map, new ServiceCallback<BaseResp<String>>() {
            @Override
            public void onSuccess(BaseResp<String> resp) {
                if (resp.getCode() == 1) {
                    iSmsView.sendSmsSuccess(textView);
                } else {
                    iSmsView.sendSmsFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                iSmsView.sendSmsFail(e.errorInfo.error);
            }
        });
    }
}

/*
 * Changes the account's phone number by posting the caller's map to changePhone, and inherits
 * SMS-code sending from SendSmsPresenter. A response code of 1 calls changePhoneSuccess; any other
 * code, or an ApiException, calls changePhoneFail with a message.
 */
package com.melterio.music.dance.presenter;

import com.melterio.music.dance.network.NetworkMaster;
import com.melterio.music.dance.network.callback.ServiceCallback;
import com.melterio.music.dance.network.networkframe.bean.BaseResp;
import com.melterio.music.dance.network.networkframe.net.exception.ApiException;
import com.melterio.music.dance.view.iview.IChangePhoneView;

import java.util.Map;

public class ChangePhonePresenter extends SendSmsPresenter {
    private final IChangePhoneView iView;

    public ChangePhonePresenter(IChangePhoneView iView) {
        super(iView);
        this.iView = iView;
    }

    public void changePhone(Map<String, Object> map) {
        // The response is typed as a String payload, but nothing reads it; success carries no data
        // to the view.
        NetworkMaster.getInstance().getCommonService().changePhone(map, new ServiceCallback<BaseResp<String>>() {
            @Override
            public void onSuccess(BaseResp<String> resp) {
                if (resp.getCode() == 1) {
                    iView.changePhoneSuccess();
                } else {
                    iView.changePhoneFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                iView.changePhoneFail(e.errorInfo.error);
            }
        });
    }
}

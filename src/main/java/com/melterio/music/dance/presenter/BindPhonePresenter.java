/*
 * Binds a phone number by posting the caller's map to the registerWx endpoint, and inherits
 * SMS-code sending from SendSmsPresenter. A response code of 1 hands the returned LoginBean to
 * bindSuccess; any other code, or an ApiException, goes to bindFail with a message.
 */
package com.melterio.music.dance.presenter;

import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.network.NetworkMaster;
import com.melterio.music.dance.network.callback.ServiceCallback;
import com.melterio.music.dance.network.networkframe.bean.BaseResp;
import com.melterio.music.dance.network.networkframe.net.exception.ApiException;
import com.melterio.music.dance.view.iview.IBindView;
import com.melterio.music.dance.view.widgets.dialog.DialogHelper;

import java.util.Map;

public class BindPhonePresenter extends SendSmsPresenter {
    /**
     * Kept apart from the parent's ISmsView field so the bind callbacks can be called; both fields
     * hold the same view object passed to the constructor.
     */
    private final IBindView iView;

    public BindPhonePresenter(IBindView iView) {
        super(iView);
        this.iView = iView;
    }

    public void bindPhone(Map<String, Object> map) {
        NetworkMaster.getInstance().getCommonService().registerWx(map, new ServiceCallback<BaseResp<LoginBean>>() {
            @Override
            public void onSuccess(BaseResp<LoginBean> resp) {
                // The dialog is hidden before the code is checked, so it closes on accepted and
                // rejected responses alike.
                DialogHelper.hideDialog();
                if (resp.getCode() == 1) {
                    iView.bindSuccess(resp.getData());
                } else {
                    iView.bindFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                iView.bindFail(e.errorInfo.error);
            }
        });
    }
}

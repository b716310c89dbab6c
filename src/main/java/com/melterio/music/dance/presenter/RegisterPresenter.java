/*
 * Registers an account by posting the caller's map to the register endpoint, and inherits SMS-code
 * sending from SendSmsPresenter. A response code of 1 passes the returned LoginBean to
 * registerSuccess; any other code, or an ApiException, calls registerFail with a message.
 */
package com.melterio.music.dance.presenter;

import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.network.NetworkMaster;
import com.melterio.music.dance.network.callback.ServiceCallback;
import com.melterio.music.dance.network.networkframe.bean.BaseResp;
import com.melterio.music.dance.network.networkframe.net.exception.ApiException;
import com.melterio.music.dance.view.iview.IRegisterView;
import com.melterio.music.dance.view.widgets.dialog.DialogHelper;

import java.util.Map;

public class RegisterPresenter extends SendSmsPresenter {

    private final IRegisterView iRegisterView;

    public RegisterPresenter(IRegisterView iRegisterView) {
        super(iRegisterView);
        this.iRegisterView = iRegisterView;
    }

    public void register(Map<String, Object> map) {
        NetworkMaster.getInstance().getCommonService().register(map, new ServiceCallback<BaseResp<LoginBean>>() {
            @Override
            public void onSuccess(BaseResp<LoginBean> resp) {
                // Hides the dialog before checking the code, so it closes on both accepted and
                // rejected responses.
                DialogHelper.hideDialog();
                if (resp.getCode() == 1) {
                    iRegisterView.registerSuccess(resp.getData());
                } else {
                    iRegisterView.registerFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                iRegisterView.registerFail(e.errorInfo.error);
            }
        });
    }

}

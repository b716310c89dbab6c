/*
 * Checks the server for a newer app version and shows either a toast or an update dialog through
 * an IUpdateView. Code 1 with data compares the server's android_version against the constant 200.
 * When the check is silent and the server value is not greater than 200, it shows a "latest
 * version" toast; otherwise it shows the dialog. Missing data also gives the toast, and other
 * codes or errors toast the message.
 */
package com.melterio.music.dance.presenter;

import com.melterio.music.dance.dto.UpdateBean;
import com.melterio.music.dance.network.NetworkMaster;
import com.melterio.music.dance.network.callback.ServiceCallback;
import com.melterio.music.dance.network.networkframe.bean.BaseResp;
import com.melterio.music.dance.network.networkframe.net.exception.ApiException;
import com.melterio.music.dance.network.utils.ToastUtils;
import com.melterio.music.dance.view.base.BasePresenter;
import com.melterio.music.dance.view.iview.IUpdateView;

public class UpdatePresenter extends BasePresenter {
    /**
     * The only field, set once in the constructor; every callback result goes through it.
     */
    private IUpdateView iUpdateView;

    public UpdatePresenter(IUpdateView iUpdateView) {
        this.iUpdateView = iUpdateView;
    }

    public void checkVersion(boolean showDialog) {
        NetworkMaster.getInstance().getCommonService().checkVersion(new ServiceCallback<BaseResp<UpdateBean>>() {
            @Override
            public void onSuccess(BaseResp<UpdateBean> resp) {
                if (resp.getCode() == 1) {
                    if (resp.getData() != null) {
                        // When showDialog is true the comparison is skipped and the dialog always
                        // opens. When it is false, a server value of 200 or lower gives the toast,
                        // and 201 or higher opens the dialog.
                        if (!showDialog && 200 >= resp.getData().getAndroid_version()) {
                            ToastUtils.showCenterToast("当前版本为最新版本！");
                        } else {
                            iUpdateView.showUpdateDialog(resp.getData());
                        }
                    } else {
                        // A code-1 response with no data is treated as already up to date.
                        ToastUtils.showCenterToast("当前版本为最新版本！");
                    }
                } else {
                    ToastUtils.showCenterToast(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                ToastUtils.showCenterToast(e.errorInfo.error);
            }
        });
    }
}

/*
 * Sends user-account requests through the common service of NetworkMaster and reports each outcome
 * to an IUserView. Avatar and nickname changes show a loading dialog and send the common POST
 * parameters plus one field. On reply they hide the dialog and call either editUserSuccess with a
 * field index or editUserFail with a message. Clearing the user reports through clearUserSuccess
 * or clearUserFail. A response counts as successful only when its code is 1.
 */
package com.melterio.music.dance.presenter;

import com.melterio.music.dance.network.NetworkMaster;
import com.melterio.music.dance.network.callback.ServiceCallback;
import com.melterio.music.dance.network.networkframe.bean.BaseResp;
import com.melterio.music.dance.network.networkframe.net.HttpsUtil;
import com.melterio.music.dance.network.networkframe.net.exception.ApiException;
import com.melterio.music.dance.view.base.BasePresenter;
import com.melterio.music.dance.view.iview.IUserView;
import com.melterio.music.dance.view.widgets.dialog.DialogHelper;

import java.util.Map;

public class UserPresenter extends BasePresenter {

    /**
     * Receives every result callback; it is set once in the constructor and is not checked for
     * null.
     */
    private IUserView iUserView;

    public UserPresenter(IUserView iUserView) {
        this.iUserView = iUserView;
    }

    public void clearUser(){
        // Hides the dialog in both callbacks; a code other than 1 passes the server message, and a
        // transport error passes e.errorInfo.error.
        NetworkMaster.getInstance().getCommonService().clearUser(new ServiceCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                DialogHelper.hideDialog();
                if(resp.getCode() == 1) {
                    iUserView.clearUserSuccess();
                }else {
                    iUserView.clearUserFail(resp.getMsg());
                }

            }

            @Override
            public void onError(ApiException e) {
                DialogHelper.hideDialog();
                iUserView.clearUserFail(e.errorInfo.error);
            }
        });
    }

    public void logout(){
        NetworkMaster.getInstance().getCommonService().logout(new ServiceCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

    public void changeAvatar(String avatar){
        DialogHelper.showLoadingDialog("修改中",0);
        // Starts from the common request parameters of HttpsUtil and adds the avatar value under
        // the key avatar.
        Map<String, Object> params = HttpsUtil.getCommonPostRequest();
        params.put("avatar",avatar);
        NetworkMaster.getInstance().getCommonService().changeAvatar(params,new ServiceCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                DialogHelper.hideDialog();
                if(resp.getCode() == 1) {
                    // 0 tells the view the avatar changed; changeNickname reports 1 for the
                    // nickname.
                    iUserView.editUserSuccess(0);
                }else {
                    iUserView.editUserFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                DialogHelper.hideDialog();
                iUserView.editUserFail(e.errorInfo.error);
            }
        });
    }

    public void changeNickname(String nickname){
        DialogHelper.showLoadingDialog("修改中",0);
        Map<String, Object> params = HttpsUtil.getCommonPostRequest();
        // Same flow as changeAvatar, with the nickname sent under the key nickname.
        params.put("nickname",nickname);
        NetworkMaster.getInstance().getCommonService().changeNickname(params,new ServiceCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                DialogHelper.hideDialog();
                if(resp.getCode() == 1) {
                    iUserView.editUserSuccess(1);
                }else {
                    iUserView.editUserFail(resp.getMsg());
                }

            }

            @Override
            public void onError(ApiException e) {
                DialogHelper.hideDialog();
                iUserView.editUserFail(e.errorInfo.error);

            }
        });
    }

}

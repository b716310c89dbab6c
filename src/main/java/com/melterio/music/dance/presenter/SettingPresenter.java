/*
 * Reads the user's settings and saves four separate sensitivity and amplitude configurations,
 * reporting each result to an ISettingView. getSetting passes a SettingBean to getSettingSuccess
 * on code 1 and otherwise calls getSettingFail. The four setters work the same way. Each builds a
 * map from HttpsUtil.getCommonPostRequest, adds the two integers under "sensitivity" and
 * "amplitude", and posts it to its own endpoint. All four share settingSuccess for code 1 and
 * SettingFail for anything else, so the view cannot tell which setter finished.
 */
package com.melterio.music.dance.presenter;

import com.melterio.music.dance.dto.SettingBean;
import com.melterio.music.dance.network.NetworkMaster;
import com.melterio.music.dance.network.callback.ServiceCallback;
import com.melterio.music.dance.network.networkframe.bean.BaseResp;
import com.melterio.music.dance.network.networkframe.net.HttpsUtil;
import com.melterio.music.dance.network.networkframe.net.exception.ApiException;
import com.melterio.music.dance.view.base.BasePresenter;
import com.melterio.music.dance.view.iview.ISettingView;

import java.util.Map;

public class SettingPresenter extends BasePresenter {

    private final ISettingView iView;

    public SettingPresenter(ISettingView iView) {
        this.iView = iView;
    }

    /**
     * Only code 1 counts as success; the SettingBean goes to the view as received.
     */
    public void getSetting() {
        NetworkMaster.getInstance().getCommonService().getSetting(new ServiceCallback<BaseResp<SettingBean>>() {
            @Override
            public void onSuccess(BaseResp<SettingBean> resp) {
                if (resp.getCode() == 1) {
                    iView.getSettingSuccess(resp.getData());
                } else {
                    iView.getSettingFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                iView.getSettingFail(e.errorInfo.error);
            }
        });
    }

    /**
     * Both integers are sent unchanged; no range check is made here. For example, setMicConfig(3,
     * 70) posts sensitivity 3 and amplitude 70 along with whatever the common request map holds.
     */
    public void setMicConfig(int sensitivity, int amplitude) {
        // Uses a raw Map so the int values can go into the map returned by getCommonPostRequest
        // without a cast.
        Map map = HttpsUtil.getCommonPostRequest();
        map.put("sensitivity", sensitivity);
        map.put("amplitude", amplitude);
        NetworkMaster.getInstance().getCommonService().setMicConfig(map, new ServiceCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                // No payload is read; success only triggers the shared settingSuccess callback.
                if (resp.getCode() == 1) {
                    iView.settingSuccess();
                } else {
                    iView.SettingFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                iView.SettingFail(e.errorInfo.error);
            }
        });
    }

    /**
     * Same map layout and callbacks as setMicConfig, but posted to the setMusicConfig endpoint.
     */
    public void setMusicConfig(int sensitivity, int amplitude) {
        Map map = HttpsUtil.getCommonPostRequest();
        map.put("sensitivity", sensitivity);
        map.put("amplitude", amplitude);
        NetworkMaster.getInstance().getCommonService().setMusicConfig(map, new ServiceCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                if (resp.getCode() == 1) {
                    iView.settingSuccess();
                } else {
                    iView.SettingFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                iView.SettingFail(e.errorInfo.error);
            }
        });
    }

    /**
     * Same map layout and callbacks as setMicConfig, but posted to the setAudioMicConfig endpoint.
     */
    public void setAudioMicConfig(int sensitivity, int amplitude) {
        Map map = HttpsUtil.getCommonPostRequest();
        map.put("sensitivity", sensitivity);
        map.put("amplitude", amplitude);
        NetworkMaster.getInstance().getCommonService().setAudioMicConfig(map, new ServiceCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                if (resp.getCode() == 1) {
                    iView.settingSuccess();
                } else {
                    iView.SettingFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                iView.SettingFail(e.errorInfo.error);
            }
        });
    }

    /**
     * Same map layout and callbacks as setMicConfig, but posted to the setAudioMusicConfig
     * endpoint.
     */
    public void setAudioMusicConfig(int sensitivity, int amplitude) {
        Map map = HttpsUtil.getCommonPostRequest();
        map.put("sensitivity", sensitivity);
        map.put("amplitude", amplitude);
        NetworkMaster.getInstance().getCommonService().setAudioMusicConfig(map, new ServiceCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
                if (resp.getCode() == 1) {
                    iView.settingSuccess();
                } else {
                    iView.SettingFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                iView.SettingFail(e.errorInfo.error);
            }
        });
    }

}

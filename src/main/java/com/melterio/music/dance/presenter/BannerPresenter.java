/*
 * Loads the banner list and reports banner clicks through the shared common service, sending
 * results back to an IBannerView. In getBanner, a response code of 1 calls getBannerSuccess with
 * the payload; any other code, or an ApiException, calls getBannerFail with a message.
 */
package com.melterio.music.dance.presenter;

import com.melterio.music.dance.dto.BannerBean;
import com.melterio.music.dance.network.NetworkMaster;
import com.melterio.music.dance.network.callback.ServiceCallback;
import com.melterio.music.dance.network.networkframe.bean.BaseResp;
import com.melterio.music.dance.network.networkframe.net.exception.ApiException;
import com.melterio.music.dance.view.base.BasePresenter;
import com.melterio.music.dance.view.iview.IBannerView;

import java.util.List;

public class BannerPresenter extends BasePresenter {

    private final IBannerView iView;

    public BannerPresenter(IBannerView iView) {
        this.iView = iView;
    }

    public void getBanner() {
        NetworkMaster.getInstance().getCommonService().getBanner(new ServiceCallback<BaseResp<List<BannerBean>>>() {
            @Override
            public void onSuccess(BaseResp<List<BannerBean>> resp) {
                // Only code 1 counts as success, and the data list goes to the view with no null
                // or empty check, so the view must handle whatever the server returned.
                if (resp.getCode() == 1) {
                    iView.getBannerSuccess(resp.getData());
                } else {
                    iView.getBannerFail(resp.getMsg());
                }
            }

            @Override
            public void onError(ApiException e) {
                // On a failed request only the text in errorInfo.error reaches the view; the
                // exception itself is not passed on.
                iView.getBannerFail(e.errorInfo.error);
            }
        });
    }

    /**
     * Reports the click; the answer is ignored.
     */
    public void clickBanner(String bannerId) {
        NetworkMaster.getInstance().getCommonService().clickBanner(bannerId, new ServiceCallback<BaseResp>() {
            @Override
            public void onSuccess(BaseResp resp) {
            }

            @Override
            public void onError(ApiException e) {
            }
        });
    }

}

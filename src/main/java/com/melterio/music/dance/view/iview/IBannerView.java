/*
 * Callbacks for a banner request: success receives a List of BannerBean, failure a message.
 */
package com.melterio.music.dance.view.iview;

import com.melterio.music.dance.dto.BannerBean;
import com.melterio.music.dance.view.base.IBaseView;

import java.util.List;

public interface IBannerView extends IBaseView {
    void getBannerSuccess(List<BannerBean> list);

    void getBannerFail(String msg);
}

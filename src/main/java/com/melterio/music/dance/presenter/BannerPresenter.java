package com.melterio.music.dance.presenter;

import com.melterio.music.dance.view.base.BasePresenter;
import com.melterio.music.dance.view.iview.IBannerView;

/**
 * Holds the banner view; it is set once in the constructor and never reassigned.
 */
public class BannerPresenter extends BasePresenter {

    private final IBannerView iView;

    public BannerPresenter(IBannerView iView) {
        this.iView = iView;
    }

    public void getBanner() {
    }

    public void clickBanner(String bannerId) {
    }

}

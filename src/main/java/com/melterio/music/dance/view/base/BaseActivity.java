/*
 * Common base for screens. onCreate sets the layout a subclass names, binds its annotated views,
 * registers with the default EventBus and then calls the three init hooks, and onDestroy undoes
 * the registration and the binding. Subclasses also get a helper that shares a link through
 * WeChat.
 */
package com.melterio.music.dance.view.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melterio.music.dance.dto.MessageEvent;
import com.melterio.music.dance.network.Constants;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Sets the layout, binds its views, then runs initPresenter, initView and initData in that order.
 * Every screen hears MessageEvents while it lives.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private Unbinder mUnbinder;

    protected abstract int getLayoutId();

    protected abstract void initPresenter();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before binding, or the views to bind do not exist yet.
        setContentView(getLayoutId());
        mUnbinder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // The hooks run after binding, so subclasses can use their bound fields in any of them.
        initPresenter();
        initView();
        initData();
    }

    @Subscribe
    public void onMessage(MessageEvent messageEvent) {
    }

    /**
     * Shares a web link through WeChat, to a friend or (timeline) to moments.
     */
    protected void shareWeb(boolean timeline, String url, String title, String desc) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp gives each request its own transaction tag.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID).sendReq(req);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        mUnbinder.unbind();
        super.onDestroy();
    }
}

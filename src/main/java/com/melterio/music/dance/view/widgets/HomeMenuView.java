/*
 * Slide-in menu overlay whose items post MessageEvents on EventBus or start activities. show()
 * registers with EventBus and shows either the user item or the login item, based on
 * ConfigStorage's login state. It then makes the content and background visible and starts their
 * slide-in animations. dismiss() starts the slide-out animations, then hides everything and
 * unregisters 400 ms later. Tapping the background closes the menu, and most items close it after
 * acting.
 */
package com.melterio.music.dance.view.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melterio.music.dance.R;
import com.melterio.music.dance.dto.MessageEvent;
import com.melterio.music.dance.network.ConfigStorage;
import com.melterio.music.dance.view.activity.LoginActivity;
import com.melterio.music.dance.view.activity.UserCenterActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeMenuView extends RelativeLayout {

    /**
     * These fields are package-private because HomeMenuView_ViewBinding, which is in the same
     * package, assigns them directly.
     */
    @BindView(R.id.ll_content)
    LinearLayout mLlContent;
    @BindView(R.id.tv_menu_7)
    TextView mTvUser;
    @BindView(R.id.tv_menu_8)
    TextView mTvLogin;
    @BindView(R.id.view_bg)
    View mViewBg;
    private Context mContext;
    private View root;

    public HomeMenuView(Context context) {
        super(context);
        init(context);
    }

    public HomeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        root = View.inflate(context, R.layout.layout_home_menu, this);
        // View.inflate with this view as root attaches the layout and returns the menu itself, so
        // binding runs on the menu. The bound fields are null until this call.
        ButterKnife.bind(root);
    }

    public boolean isShowing() {
        // This stays true during the 400 ms slide-out, because dismiss hides the view only in its
        // delayed task.
        return getVisibility() == VISIBLE;
    }

    public void show() {
        // EventBus rejects a second registration of the same object, so repeated show calls are
        // guarded here.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Exactly one of the two account items is visible, chosen by the login flag at the time
        // show runs.
        mTvUser.setVisibility(ConfigStorage.getInstance().isLogin() ? VISIBLE : GONE);
        mTvLogin.setVisibility(ConfigStorage.getInstance().isLogin() ? GONE : VISIBLE);
        setVisibility(VISIBLE);
        mLlContent.setVisibility(VISIBLE);
        mViewBg.setVisibility(VISIBLE);
        mLlContent.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left));
        mViewBg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left_alpha));
    }

    public void dismiss() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);
        mLlContent.startAnimation(animation);
        mViewBg.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left_alpha));
        // Hiding is delayed so the slide-out animations can play, because a view set to GONE is
        // not drawn. Repeated dismiss calls queue several tasks, and the isRegistered check skips
        // unregister once it has already run.
        postDelayed(() -> {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            setVisibility(GONE);
            mLlContent.setVisibility(GONE);
            mViewBg.setVisibility(GONE);
        }, 400);
    }

    @OnClick({R.id.tv_menu_1, R.id.tv_menu_2, R.id.tv_menu_3, R.id.tv_menu_4,
            R.id.tv_menu_5, R.id.tv_menu_6, R.id.tv_menu_7, R.id.tv_menu_8,R.id.view_bg})
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_menu_1:
                break;
            case R.id.view_bg:
                dismiss();
                break;
            case R.id.tv_menu_2:
                EventBus.getDefault().post(new MessageEvent(21));
                dismiss();
                break;
            case R.id.tv_menu_3:
            case R.id.tv_menu_4:
                EventBus.getDefault().post(new MessageEvent(19));
                dismiss();
                break;
            case R.id.tv_menu_5:
                EventBus.getDefault().post(new MessageEvent(20));
                dismiss();
                break;
            case R.id.tv_menu_6:
                // Unlike the other items that post events, this one leaves the menu open.
                EventBus.getDefault().post(new MessageEvent(18));
                break;
            case R.id.tv_menu_7:    //个人中心
                mContext.startActivity(new Intent(mContext, UserCenterActivity.class));
                dismiss();
                break;
            case R.id.tv_menu_8:    //注册，登录
                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                dismiss();
                break;
        }
    }

    @Subscribe
    public void onMessage(MessageEvent event) {
    }
}

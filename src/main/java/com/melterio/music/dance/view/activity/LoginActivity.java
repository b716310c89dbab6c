/*
 * Signs a user in with mobile plus password or mobile plus SMS code, or starts a WeChat
 * authorisation whose code later comes back through onNewIntent. LoginPresenter and
 * SendSmsPresenter do the requests and answer through the ILoginView and ISmsView callbacks. A
 * successful login stores the user, posts event 7 and closes the screen. A failed WeChat login
 * that left a unionid sends the user to BindPhoneActivity.
 */
package com.melterio.music.dance.view.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melterio.music.dance.R;
import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.dto.MessageEvent;
import com.melterio.music.dance.network.ConfigStorage;
import com.melterio.music.dance.network.Constants;
import com.melterio.music.dance.network.networkframe.net.HttpsUtil;
import com.melterio.music.dance.network.utils.ToastUtils;
import com.melterio.music.dance.presenter.LoginPresenter;
import com.melterio.music.dance.presenter.SendSmsPresenter;
import com.melterio.music.dance.view.base.BaseActivity;
import com.melterio.music.dance.view.iview.ILoginView;
import com.melterio.music.dance.view.iview.ISmsView;
import com.melterio.music.dance.view.widgets.TitleNavBar;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Login by password, by SMS code or by WeChat. WeChat's answer comes back through
 * wxapi.WXEntryActivity, which starts this single-top screen again with the "code" extra.
 */
public class LoginActivity extends BaseActivity implements ILoginView, ISmsView {
    @BindView(R.id.titleBar)
    TitleNavBar mTitleBar;
    @BindView(R.id.register_phone)
    EditText mEtPhone;
    @BindView(R.id.et_login_psd)
    EditText mEtPsd;
    @BindView(R.id.ll_login_code)
    View mLlCode;
    @BindView(R.id.register_code)
    EditText mEtCode;
    @BindView(R.id.tv_send_code)
    TextView mTvSend;
    @BindView(R.id.tv_login_switch)
    TextView mTvSwitch;

    /**
     * LoginPresenter handles all three logins and keeps the WeChat unionid and name that loginFail
     * reads.
     */
    private LoginPresenter mLoginPresenter;
    /**
     * SendSmsPresenter only requests login codes.
     */
    private SendSmsPresenter mSmsPresenter;
    /**
     * False: mobile + password; true: mobile + SMS code. Toggled by tv_login_switch.
     */
    private boolean isSmsLogin = false;
    /**
     * True from a WeChat code (onNewIntent) until a password or SMS-code login starts.
     */
    private boolean mWxLogin = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initPresenter() {
        mLoginPresenter = new LoginPresenter(this);
        mSmsPresenter = new SendSmsPresenter(this);
    }

    @Override
    public void initView() {
    }

    /**
     * Only wires the title bar; both login modes share one layout and are switched in onClick.
     */
    @Override
    public void initData() {
        mTitleBar.setLeftListener(v -> finish());
        mTitleBar.setTitle("登录");
    }

    /**
     * Only an intent that carries the "code" extra starts the WeChat path; any other new intent is
     * ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String code = intent.getStringExtra("code");
        if (code != null) {
            // Set before the presenter call, so a failure answered through loginFail is known to
            // come from WeChat.
            mWxLogin = true;
            mLoginPresenter.getWxOpenID(code);
        }
    }

    /**
     * One handler for six views, dispatched by view id.
     */
    @OnClick({R.id.tv_send_code, R.id.tv_login, R.id.tv_login_switch, R.id.tv_wx_login, R.id.tv_go_register, R.id.tv_forget_psd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_send_code:
                sendSMS();
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_login_switch:
                // Each tap flips the mode: from password to SMS, the password field hides, the
                // code row shows and the label offers password login again; a second tap restores
                // all three.
                isSmsLogin = !isSmsLogin;
                mEtPsd.setVisibility(isSmsLogin ? View.GONE : View.VISIBLE);
                mLlCode.setVisibility(isSmsLogin ? View.VISIBLE : View.GONE);
                mTvSwitch.setText(isSmsLogin ? "密码登录" : "验证码登录");
                break;
            case R.id.tv_wx_login:
                // snsapi_userinfo asks for the user's profile as well as the id.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID).sendReq(req);
                break;
            case R.id.tv_go_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_forget_psd:
                Intent intent = new Intent(this, ForgetPsdActivity.class);
                // type 0 opens the forgotten-password flow; UserCenterActivity opens the same
                // screen with type 1.
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
        }
    }

    /**
     * Checks run in order and only the first failure is shown.
     */
    private void login() {
        // The phone is checked before the password or code, so a toast only ever names the first
        // missing field.
        if (TextUtils.isEmpty(mEtPhone.getText().toString().trim())) {
            ToastUtils.showCenterToast("请输入手机号");
            return;
        }
        // The field checked and sent follows the current mode: mEtCode for SMS login, mEtPsd for
        // password login.
        EditText secret = isSmsLogin ? mEtCode : mEtPsd;
        if (TextUtils.isEmpty(secret.getText().toString().trim())) {
            ToastUtils.showCenterToast(isSmsLogin ? "请输入验证码" : "请输入密码");
            return;
        }
        // Cleared so that a failed password or code login never falls into the phone-binding
        // branch of loginFail.
        mWxLogin = false;
        Map<String, Object> param = HttpsUtil.getCommonPostRequest();
        param.put("mobile", mEtPhone.getText().toString().trim());
        if (isSmsLogin) {
            // The same value goes out as "captcha" for code login and as "password" below, each
            // through its own presenter call.
            param.put("captcha", secret.getText().toString().trim());
            mLoginPresenter.loginSms(param);
        } else {
            param.put("password", secret.getText().toString().trim());
            mLoginPresenter.login(param);
        }
    }

    /**
     * Same phone check as login, then a code request with the "mobilelogin" event, distinct from
     * the "bindmobile" event used when binding.
     */
    private void sendSMS() {
        if (TextUtils.isEmpty(mEtPhone.getText().toString().trim())) {
            ToastUtils.showCenterToast("请输入手机号");
            return;
        }
        Map<String, Object> param = HttpsUtil.getCommonPostRequest();
        param.put("mobile", mEtPhone.getText().toString().trim());
        param.put("event", "mobilelogin");
        mSmsPresenter.sendSMS(param);
    }

    @Override
    public void sendSmsSuccess(TextView textView) {
        ToastUtils.showCenterToast("验证码已发送，请注意查收");
        // Uses the bound mTvSend; the textView argument is ignored.
        ChangePhoneActivity.startTimer(this, mTvSend);
    }

    @Override
    public void sendSmsFail(String msg) {
        ToastUtils.showCenterToast(msg);
    }

    @Override
    public void loginSuccess(boolean isVisitor, LoginBean loginBean) {
        ConfigStorage.getInstance().saveUserBean(loginBean);
        EventBus.getDefault().post(new MessageEvent(7));
        finish();
    }

    /**
     * A unionid at the end of a WeChat login means no account is bound to it yet: the user binds a phone.
     */
    @Override
    public void loginFail(String msg) {
        ToastUtils.showCenterToast(msg);
        // Both conditions are needed: a WeChat attempt, and a unionid the presenter obtained; the
        // toast has already been shown either way.
        if (mWxLogin && mLoginPresenter.getUnionid() != null) {
            Intent intent = new Intent(this, BindPhoneActivity.class);
            intent.putExtra("unionid", mLoginPresenter.getUnionid());
            intent.putExtra("nickname", mLoginPresenter.getWx_username());
            startActivity(intent);
        }
    }

    @Override
    @Subscribe
    public void onMessage(MessageEvent messageEvent) {
        // 6: RegisterActivity has registered and logged the user in.
        if (messageEvent.getType() == 6) {
            finish();
        }
    }
}

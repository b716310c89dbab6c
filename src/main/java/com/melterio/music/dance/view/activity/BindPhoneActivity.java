/*
 * Collects a phone number and SMS code and sends them, with the WeChat ids from the starting
 * intent, through BindPhonePresenter. The presenter reports back through the IBindView callbacks.
 * On success the returned user is stored and two events let the other screens react before this
 * one closes.
 */
package com.melterio.music.dance.view.activity;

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
import com.melterio.music.dance.network.networkframe.net.HttpsUtil;
import com.melterio.music.dance.network.utils.ToastUtils;
import com.melterio.music.dance.presenter.BindPhonePresenter;
import com.melterio.music.dance.view.base.BaseActivity;
import com.melterio.music.dance.view.iview.IBindView;
import com.melterio.music.dance.view.widgets.TitleNavBar;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Binds a phone to a WeChat account that has none yet. LoginActivity passes the "unionid" and
 * "nickname" extras from WeChat.
 */
public class BindPhoneActivity extends BaseActivity implements IBindView {
    @BindView(R.id.titleBar)
    TitleNavBar mTitleBar;
    @BindView(R.id.register_phone)
    EditText mEtPhone;
    @BindView(R.id.register_code)
    EditText mEtCode;
    @BindView(R.id.tv_send_code)
    TextView mTvSend;

    /**
     * Created in initPresenter with this activity as its view; all network calls go through it.
     */
    private BindPhonePresenter mPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new BindPhonePresenter(this);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        mTitleBar.setLeftListener(v -> finish());
        mTitleBar.setTitle("绑定手机号");
    }

    /**
     * Both buttons share one handler; the view id decides whether a code is sent or the binding is
     * submitted.
     */
    @OnClick({R.id.tv_send_code, R.id.tv_bind})
    public void onClick(View view) {
        // The phone check comes first for both buttons, so neither request goes out without a
        // mobile number.
        if (TextUtils.isEmpty(mEtPhone.getText().toString().trim())) {
            ToastUtils.showCenterToast("请输入手机号");
            return;
        }
        // Both requests start from the common POST parameters and add the trimmed mobile.
        Map<String, Object> param = HttpsUtil.getCommonPostRequest();
        param.put("mobile", mEtPhone.getText().toString().trim());
        if (view.getId() == R.id.tv_send_code) {
            // The "bindmobile" event tells the SMS request what the code is for; the bind path
            // never sets it.
            param.put("event", "bindmobile");
            mPresenter.sendSMS(param);
            return;
        }
        // The code is required only for binding, which is why this check comes after the send-code
        // branch has returned.
        if (TextUtils.isEmpty(mEtCode.getText().toString().trim())) {
            ToastUtils.showCenterToast("请输入验证码");
            return;
        }
        param.put("captcha", mEtCode.getText().toString().trim());
        // Both values come from the extras set by LoginActivity.loginFail; if an extra is absent,
        // getStringExtra gives null and null is put.
        param.put("wx_unionid", getIntent().getStringExtra("unionid"));
        param.put("nickname", getIntent().getStringExtra("nickname"));
        mPresenter.bindPhone(param);
    }

    @Override
    public void sendSmsSuccess(TextView textView) {
        ToastUtils.showCenterToast("验证码已发送，请注意查收");
        // Uses the bound mTvSend rather than the textView argument, which this method ignores.
        ChangePhoneActivity.startTimer(this, mTvSend);
    }

    @Override
    public void sendSmsFail(String msg) {
        ToastUtils.showCenterToast(msg);
    }

    @Override
    public void bindSuccess(LoginBean loginBean) {
        // The user is stored before the events go out, so subscribers that read ConfigStorage see
        // the new account.
        ConfigStorage.getInstance().saveUserBean(loginBean);
        // LoginActivity finishes on 6, and on 7 UserCenterActivity redraws from the stored user.
        EventBus.getDefault().post(new MessageEvent(6));
        EventBus.getDefault().post(new MessageEvent(7));
        finish();
    }

    @Override
    public void bindFail(String msg) {
        ToastUtils.showCenterToast(msg);
    }
}

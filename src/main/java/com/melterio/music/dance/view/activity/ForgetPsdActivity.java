/*
 * Resets or changes the account password through a phone code. mType from the intent picks between
 * forgotten-password mode, where the phone is editable, and change mode, where the phone is
 * prefilled from the stored user and locked. Requesting an SMS code first runs a captcha4 check,
 * and its success result is forwarded with the phone to ForgetPsdPresenter.sendSMS, whose
 * sendSmsSuccess starts a 120-second countdown. The complete button validates all fields and calls
 * forgetPassword, answered by editPsdSuccess or editPsdFail. captcha4Client is created in
 * initView, used by sendSMS and destroyed in onDestroy.
 */
package com.melterio.music.dance.view.activity;

import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.alicom.gtcaptcha4.AlicomCaptcha4Client;
import com.alicom.gtcaptcha4.AlicomCaptcha4Config;
import com.melterio.music.dance.R;
import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.network.ConfigStorage;
import com.melterio.music.dance.network.networkframe.net.HttpsUtil;
import com.melterio.music.dance.network.utils.ToastUtils;
import com.melterio.music.dance.presenter.ForgetPsdPresenter;
import com.melterio.music.dance.view.base.BaseActivity;
import com.melterio.music.dance.view.iview.IForgetPsdView;
import com.melterio.music.dance.view.widgets.TitleNavBar;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPsdActivity extends BaseActivity implements IForgetPsdView {

    @BindView(R.id.titleBar)
    TitleNavBar mTitleBar;
    @BindView(R.id.register_phone)
    EditText mEtPhone;
    @BindView(R.id.register_code)
    EditText mEtCode;
    @BindView(R.id.tv_send_code)
    TextView mTvSend;
    @BindView(R.id.et_login_psd)
    EditText mEtPsd;
    @BindView(R.id.tv_login_psd_visibility)
    ImageView mIvSee;
    @BindView(R.id.et_login_psd_again)
    EditText mEtPsd2;
    @BindView(R.id.tv_login_psd_visibility_again)
    ImageView mIvSee2;

    private ForgetPsdPresenter mPresenter;

    private int mType = 0;  // 0忘记密码，1修改密码



    @Override
    public void initView() {
        // A missing "type" extra falls back to 0, forgotten-password mode.
        mType = getIntent().getIntExtra("type", 0);

        // sendSMS relies on the captcha4Client created here.
        initCaptcha();
    }

    private void initCaptcha() {
        // 页面初始化时调用，初始化验证码实例
        AlicomCaptcha4Config config = new AlicomCaptcha4Config.Builder()
                .setLanguage("zh")
                .setTimeOut(10000)
                .setCanceledOnTouchOutside(true)
                .build();

        captcha4Client = AlicomCaptcha4Client.getClient(this).init("YOUR_CAPTCHA_ID", config);
    }

    @Override
    public void initData() {
        mTitleBar.setLeftListener(v -> finish());
        mTitleBar.setTitle(mType == 0 ? "忘记密码" : "修改密码");

        // Only forgotten-password mode lets the user type a number; in change mode the stored
        // user's number is shown and cannot be edited.
        mEtPhone.setEnabled(mType == 0);

        if (mType == 1) {
            LoginBean.UserBean user = ConfigStorage.getInstance().getUser();
            mEtPhone.setText(user.getMobile());
        }

    }

    @OnClick({R.id.tv_login_psd_visibility, R.id.tv_login_psd_visibility_again, R.id.tv_send_code, R.id.tv_complete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_login_psd_visibility:
                // Visibility is read from the current transformation. The HideReturns singleton
                // means the text is shown, so a tap hides it and shows the closed-eye icon;
                // anything else, including the initial password mode, switches to plain text with
                // the open-eye icon.
                if (mEtPsd.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    mEtPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvSee.setImageResource(R.mipmap.icon_login_eye);
                } else {
                    mEtPsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvSee.setImageResource(R.mipmap.icon_login_eye_open);
                }
                // Changing the transformation can move the cursor, so it is put back at the end of
                // any text.
                if (!TextUtils.isEmpty(mEtPsd.getText()))
                    mEtPsd.setSelection(mEtPsd.getText().length());
                break;
            case R.id.tv_login_psd_visibility_again:
                if (mEtPsd2.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    mEtPsd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvSee2.setImageResource(R.mipmap.icon_login_eye);
                } else {
                    mEtPsd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvSee2.setImageResource(R.mipmap.icon_login_eye_open);
                }
                if (!TextUtils.isEmpty(mEtPsd2.getText()))
                    mEtPsd2.setSelection(mEtPsd2.getText().length());
                break;
            case R.id.tv_send_code:
                sendSMS();
                break;
            case R.id.tv_complete:

                next();

                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: phone, code, password, repeat,
     * then equality of the two trimmed passwords. So " abc " and "abc" count as equal, and "abc"
     * is what gets sent.
     */
    private void next() {
        if (TextUtils.isEmpty(mEtPhone.getText().toString().trim())) {
            ToastUtils.showCenterToast("请输入手机号");
            return;
        }

        if (TextUtils.isEmpty(mEtCode.getText().toString().trim())) {
            ToastUtils.showCenterToast("请输入验证码");
            return;
        }

        if (TextUtils.isEmpty(mEtPsd.getText().toString().trim())) {
            ToastUtils.showCenterToast("请输入密码");
            return;
        }

        if (TextUtils.isEmpty(mEtPsd2.getText().toString().trim())) {
            ToastUtils.showCenterToast("请再次输入密码");
            return;
        }

        if (!mEtPsd.getText().toString().trim().equals(mEtPsd2.getText().toString().trim())) {
            ToastUtils.showCenterToast("两次密码不一致");
            return;
        }


        // Only the first password goes into the request, under newpassword, together with the
        // phone and the SMS code.
        Map<String, Object> param = HttpsUtil.getCommonPostRequest();
        param.put("mobile", mEtPhone.getText().toString().trim());
        param.put("newpassword", mEtPsd.getText().toString().trim());
        param.put("captcha", mEtCode.getText().toString().trim());

        mPresenter.forgetPassword(param);

    }

    /**
     * Created in initCaptcha and released in onDestroy.
     */
    private AlicomCaptcha4Client captcha4Client;
    private void sendSMS() {
        if (TextUtils.isEmpty(mEtPhone.getText().toString().trim())) {
            ToastUtils.showCenterToast("请输入手机号");
            return;
        }

        // Listeners are attached and the check is started on every tap; the SMS request is sent
        // only from the success callback.
        captcha4Client.addOnSuccessListener(new AlicomCaptcha4Client.OnSuccessListener() {
                    //验证通过，进行下一步的操作
                    @Override
                    public void onSuccess(boolean verifyResult, String captchaVerifyParam) {
                        //当前验证结果不处理
                        if (!verifyResult) {
                            return;
                        }
                        try {
                            // 当前返回验证通过的数据是json格式
                            JSONObject result = JSONObject.parseObject(captchaVerifyParam);

                            // 带上图形验证码结果参数请求短信验证码
                            Map<String, Object> param = HttpsUtil.getCommonPostRequest();
                            param.put("lot_number", result.getString("lot_number"));
                            param.put("pass_token", result.getString("pass_token"));
                            param.put("gen_time", result.getString("gen_time"));
                            param.put("captcha_output", result.getString("captcha_output"));
                            param.put("mobile", mEtPhone.getText().toString().trim());
                            // "resetpwd" is sent in both modes, since mType is not consulted here.
                            param.put("event", "resetpwd");

                            mPresenter.sendSMS(param) ;

                        } catch (Exception e) {
                            ToastUtils.showCenterToast("验证失败");
                        }
                    }
                }).addOnFailureListener(msg -> {
                    // The failure message is expected to be JSON with a msg field; if it is not,
                    // no toast appears and the stack trace is printed.
                    try {
                        ToastUtils.showCenterToast(JSONObject.parseObject(msg).getString("msg"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).
                // 启动验证
                verifyWithCaptcha();
    }

    //开始计时
    private void startTimer() {
        // Counts down once per second from 120: the first tick runs at once showing 120秒, and
        // about 120 seconds in the label, enabled state and blue color come back and the timer is
        // cancelled. Every tick while counting sets color_main and clears the background, so the
        // grey set below lasts only until the first tick runs.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            private int counter = 120;

            @Override
            public void run() {
                runOnUiThread(() -> {
                    if (counter > 0) {
                        mTvSend.setText(String.format("%d秒", counter));
                        mTvSend.setTextColor(getResources().getColor(R.color.color_main));
                        mTvSend.setBackgroundDrawable(null);
                    } else {
                        mTvSend.setText("发送验证码");
                        mTvSend.setEnabled(true);
                        mTvSend.setTextColor(getResources().getColor(R.color.color_blue));
                        timer.cancel();
                    }
                    counter--;
                });
            }
        }, 0, 1000);
        // Disabled at once, so a code cannot be requested again until the final tick re-enables
        // the button.
        mTvSend.setEnabled(false);
        mTvSend.setTextColor(getResources().getColor(R.color.color_99));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_forget_psd;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new ForgetPsdPresenter(this);
    }

    @Override
    public void sendSmsSuccess(TextView textView) {
        // The passed view is ignored; the countdown always runs on mTvSend, the only send button
        // here.
        ToastUtils.showCenterToast("验证码已发送，请注意查收");
        startTimer();
    }

    @Override
    public void sendSmsFail(String msg) {
        ToastUtils.showCenterToast(msg);
    }

    @Override
    public void editPsdSuccess() {
        // Success only closes the screen; no stored user data is changed here.
        ToastUtils.showCenterToast("修改成功");
        finish();
    }

    @Override
    public void editPsdFail(String msg) {
        ToastUtils.showCenterToast(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Guarded because captcha4Client stays null until initCaptcha runs.
        if (captcha4Client != null) {
            captcha4Client.destroy();
        }
    }
}

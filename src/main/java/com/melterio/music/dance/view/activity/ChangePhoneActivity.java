/*
 * Lets a logged-in user replace the stored phone number by confirming SMS codes sent to both the
 * old and the new number. Each of the two send buttons builds a request with its own event name
 * and passes it to ChangePhonePresenter, which answers through sendSmsSuccess or sendSmsFail. The
 * finish button collects both numbers and both codes for changePhone, answered by
 * changePhoneSuccess or changePhoneFail. sendSMS and nextStep rely on mPresenter, which
 * initPresenter creates.
 */
package com.melterio.music.dance.view.activity;

import android.app.Activity;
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
import com.melterio.music.dance.presenter.ChangePhonePresenter;
import com.melterio.music.dance.utils.Utils;
import com.melterio.music.dance.view.base.BaseActivity;
import com.melterio.music.dance.view.iview.IChangePhoneView;
import com.melterio.music.dance.view.widgets.TitleNavBar;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class ChangePhoneActivity extends BaseActivity implements IChangePhoneView {

    @BindView(R.id.titleBar)
    TitleNavBar mTitleBar;
    @BindView(R.id.change_phone)
    EditText mEtPhone;
    @BindView(R.id.change_code)
    EditText mEtCode;
    @BindView(R.id.tv_send_code)
    TextView mTvSend;
    @BindView(R.id.change_phone2)
    EditText mEtPhone2;
    @BindView(R.id.change_code2)
    EditText mEtCode2;
    @BindView(R.id.tv_send_code2)
    TextView mTvSend2;

    private ChangePhonePresenter mPresenter;

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        mTitleBar.setLeftListener(v -> finish());
        mTitleBar.setTitle("修改手机号");

        // The old number is prefilled from the stored user, so the first send button works without
        // the user typing that number.
        mEtPhone.setText(ConfigStorage.getInstance().getUser().getMobile());
    }

    @OnClick({R.id.tv_send_code, R.id.tv_send_code2, R.id.cancel, R.id.finish})
    public void onClick(View view) {
        // A tap that Utils.isFastClick flags as a rapid repeat is dropped before any request is
        // built.
        if (Utils.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_send_code2:
                // Only an empty field is rejected; the length named in the toast is not checked
                // here.
                if (TextUtils.isEmpty(mEtPhone2.getText().toString().trim())) {
                    ToastUtils.showCenterToast("请输入11位手机号");
                    return;
                }

                //发送验证码
                sendSMS("changenewmobile", mEtPhone2.getText().toString().trim(), mTvSend2);
                break;
            case R.id.tv_send_code:
                // The event name tells the server which number the code is for: "changemobile" for
                // the old one, "changenewmobile" for the new one.
                sendSMS("changemobile", mEtPhone.getText().toString(), mTvSend);
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.finish:
                nextStep();
                break;
        }
    }

    /**
     * Requires the new number and both codes before sending; the old-number field is not checked
     * here.
     */
    private void nextStep() {
        if (TextUtils.isEmpty(mEtPhone2.getText().toString().trim())) {
            ToastUtils.showCenterToast("请输入手机号");
            return;
        }

        if (TextUtils.isEmpty(mEtCode.getText().toString().trim()) || TextUtils.isEmpty(mEtCode2.getText().toString().trim())) {
            ToastUtils.showCenterToast("请输入验证码");
            return;
        }

        // Both pairs go in one request: mobile and captcha for the new number, oldmobile and
        // oldcaptcha for the old one, all trimmed.
        Map<String, Object> param = HttpsUtil.getCommonPostRequest();
        param.put("mobile", mEtPhone2.getText().toString().trim());
        param.put("captcha", mEtCode2.getText().toString().trim());
        param.put("oldmobile", mEtPhone.getText().toString().trim());
        param.put("oldcaptcha", mEtCode.getText().toString().trim());

        mPresenter.changePhone(param);

    }

    /**
     * The button is handed to the presenter, so sendSmsSuccess gets the same view back and runs
     * the countdown on the button that was tapped.
     */
    private void sendSMS(String event, String phone, TextView textView) {
        Map<String, Object> param = HttpsUtil.getCommonPostRequest();
        param.put("mobile", phone);
        param.put("event", event);

        mPresenter.sendSMS(param, textView) ;
    }

    //开始计时
    // LoginActivity and BindPhoneActivity run their send buttons' countdown through this too.
    static void startTimer(Activity activity, TextView textView) {
        // Counts down once per second from 120: the first tick runs at once and shows 120s, the
        // 120th shows 1s, and the next tick, about 120 seconds in, restores the label, re-enables
        // the button and cancels the timer. Ticks run on the Timer's own thread, so each one posts
        // its view changes to the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            private int counter = 120;

            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (counter > 0) {
                            textView.setText(String.format("%ds后重新发送", counter));
                        } else {
                            textView.setText("发送验证码");
                            textView.setEnabled(true);
                            textView.setTextColor(activity.getResources().getColor(R.color.color_blue));
                            timer.cancel();
                        }
                        counter--;
                    }
                });
            }
        }, 0, 1000);
        // Disabling the button blocks a second send while the countdown runs; only the final tick
        // enables it again.
        textView.setEnabled(false);
        textView.setTextColor(activity.getResources().getColor(R.color.color_99));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_phone;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new ChangePhonePresenter(this);
    }

    @Override
    public void sendSmsSuccess(TextView textView) {
        ToastUtils.showCenterToast("验证码已发送，请注意查收");
        startTimer(this, textView);
    }

    @Override
    public void sendSmsFail(String msg) {
        ToastUtils.showCenterToast(msg);
    }

    @Override
    public void changePhoneSuccess() {
        ToastUtils.showCenterToast("修改成功");
        // A new LoginBean wraps the stored user with the new number set and is saved back, so
        // later reads from ConfigStorage see the changed number.
        LoginBean loginBean = new LoginBean();
        loginBean.setUserinfo(ConfigStorage.getInstance().getUser());
        loginBean.getUserinfo().setMobile(mEtPhone2.getText().toString().trim());
        ConfigStorage.getInstance().saveUserBean(loginBean);

        // Event code 17 is posted on the default EventBus, so subscribers learn of the change
        // before this screen closes.
        EventBus.getDefault().post(new MessageEvent(17));
        finish();

    }

    @Override
    public void changePhoneFail(String msg) {
        ToastUtils.showCenterToast(msg);
    }
}

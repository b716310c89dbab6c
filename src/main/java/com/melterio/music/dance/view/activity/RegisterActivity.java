/*
 * Drives a sign-up screen where the user enters a nickname, phone, SMS code and a password typed
 * twice, may add an avatar, and must tick the agreement box before submitting. Requesting the SMS
 * code first passes a captcha challenge, whose result fields go to RegisterPresenter.sendSMS, and
 * an accepted request starts a 120-second resend countdown. The avatar flow runs from camera or
 * album through a crop step to an upload via UpLoadPresenter, and the uploaded URL is kept so
 * register() can send it. Presenter results return through the IRegisterView and IUploadView
 * callbacks.
 */
package com.melterio.music.dance.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.hutool.core.util.ObjUtil;

import com.alibaba.fastjson.JSONObject;
import com.alicom.gtcaptcha4.AlicomCaptcha4Client;
import com.alicom.gtcaptcha4.AlicomCaptcha4Config;
import com.melterio.music.dance.R;
import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.dto.MessageEvent;
import com.melterio.music.dance.dto.UploadBean;
import com.melterio.music.dance.network.ConfigStorage;
import com.melterio.music.dance.network.NetworkMaster;
import com.melterio.music.dance.network.networkframe.net.HttpsUtil;
import com.melterio.music.dance.network.utils.KeyBoardUtils;
import com.melterio.music.dance.network.utils.ToastUtils;
import com.melterio.music.dance.presenter.RegisterPresenter;
import com.melterio.music.dance.presenter.UpLoadPresenter;
import com.melterio.music.dance.utils.AvatarUtils;
import com.melterio.music.dance.utils.XPermissions;
import com.melterio.music.dance.view.base.BaseActivity;
import com.melterio.music.dance.view.iview.IRegisterView;
import com.melterio.music.dance.view.iview.IUploadView;
import com.melterio.music.dance.view.widgets.TitleNavBar;
import com.melterio.music.dance.view.widgets.dialog.BottomCameraDialog;
import com.melterio.music.dance.view.widgets.dialog.CommonDialog;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class RegisterActivity extends BaseActivity implements IRegisterView, IUploadView {
    @BindView(R.id.titleBar)
    TitleNavBar mTitleBar;
    @BindView(R.id.register_name)
    EditText mEtName;
    @BindView(R.id.register_phone)
    EditText mEtPhone;
    @BindView(R.id.register_code)
    EditText mEtCode;
    @BindView(R.id.et_login_psd)
    EditText mEtPsd;
    @BindView(R.id.et_login_psd_again)
    EditText mEtPsd2;
    @BindView(R.id.tv_login_psd_visibility)
    ImageView mIvSee;
    @BindView(R.id.tv_login_psd_visibility_again)
    ImageView mIvSee2;
    @BindView(R.id.tv_send_code)
    TextView mTvSend;
    @BindView(R.id.iv_check)
    ImageView mIvCheck;
    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    /**
     * Agreement checkbox state, toggled by the iv_check click; register() refuses to send anything
     * while it is false.
     */
    boolean isChecked = false;

    private RegisterPresenter mPresenter;
    private AlicomCaptcha4Client captcha4Client;
    private UpLoadPresenter mUpLoadPresenter;
    /**
     * Uri for mFileSave; onActivityResult passes it as the first argument to both crop calls.
     */
    private Uri mUriSave;
    /**
     * Local avatar cache file that is uploaded after cropping; it is reused while it still exists,
     * and uploadSuccess deletes and clears it so the next pick creates a fresh one.
     */
    private File mFileSave;
    /**
     * Full URL of the uploaded avatar, set only in uploadSuccess; register() adds it as avatar
     * only when it is non-empty.
     */
    private String mImageUrl;
    /**
     * Checked before the explanation dialog is shown and requested again in onCamera.
     */
    private String[] cameraPermissions = {"android.permission.CAMERA"};
    private boolean isFormVisitor;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        // The captcha client has to exist before the send-code button is used, because sendSMS
        // calls it without a null check.
        initCaptcha();
    }

    /**
     * 初始化验证码sdk
     */
    private void initCaptcha() {
        // 创建自定义配置
        AlicomCaptcha4Config config = new AlicomCaptcha4Config.Builder()
                .setLanguage("zh") // 设置语言
                .setTimeOut(10000) // 设置请求超时时间，单位ms
                .setCanceledOnTouchOutside(true) // 点击验证码背景是否关闭窗口
                .build();
        //绑定业务的APPKEY
        captcha4Client = AlicomCaptcha4Client.getClient(this).init("YOUR_CAPTCHA_APP_ID", config);
    }

    @Override
    public void initData() {
        mTitleBar.setLeftListener(view -> {
            finish();
        });
        mTitleBar.setTitle("注册");
        isFormVisitor = getIntent().getBooleanExtra("isFormVisitor", false);
    }

    /**
     * The bindings send every listed id to this one handler, and the switch picks the action by
     * view id.
     */
    @OnClick({R.id.tv_send_code, R.id.iv_check, R.id.tv_login_psd_visibility, R.id.tv_login_psd_visibility_again, R.id.tv_register,R.id.tv_xieyi1,R.id.tv_xieyi2,R.id.iv_avatar})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_avatar: {
                showCameraDialog();
                break;
            }
            case R.id.tv_send_code://发送验证码
                sendSMS();
                break;
            case R.id.iv_check:
                isChecked = !isChecked;
                mIvCheck.setImageResource(isChecked ? R.mipmap.ic_checked : R.mipmap.ic_uncheck);
                break;
            case R.id.tv_login_psd_visibility:
                // The field counts as visible only when its transformation is the shared
                // HideReturns instance; anything else is treated as hidden, so a tap from that
                // state reveals the text.
                if (mEtPsd.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    mEtPsd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mIvSee.setImageResource(R.mipmap.icon_login_eye);
                } else {
                    mEtPsd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mIvSee.setImageResource(R.mipmap.icon_login_eye_open);
                }
                // Puts the cursor back at the end of the text after the transformation changes;
                // skipped when the field is empty.
                if (!TextUtils.isEmpty(mEtPsd.getText()))
                    mEtPsd.setSelection(mEtPsd.getText().length());
                break;
            case R.id.tv_login_psd_visibility_again:
                // Same toggle as above, for the confirmation field and its own eye icon.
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
            case R.id.tv_xieyi1:
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title","隐私政策");
                // Both agreement pages open in WebViewActivity, at paths under the configured host
                // URL.
                intent.putExtra("url", NetworkMaster.getInstance().getHostUrl()+"/index/h5/privacyAgreement");
                startActivity(intent);
                break;
            case R.id.tv_xieyi2:
                Intent intent2 = new Intent(this, WebViewActivity.class);
                intent2.putExtra("title","用户协议");
                intent2.putExtra("url", NetworkMaster.getInstance().getHostUrl()+"/index/h5/userAgreement");
                startActivity(intent2);
                break;
            case R.id.tv_register://注册
                register();
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first problem with a toast: checkbox, nickname,
     * phone, code, password, confirmation, then equality. Every value is trimmed, so " abc " and
     * "abc" count as matching passwords, and "abc" is what is sent.
     */
    private void register() {
        if (!isChecked) {
            ToastUtils.showCenterToast("请阅读并同意《隐私政策》及《用户协议》");
            return;
        }
        if (TextUtils.isEmpty(mEtName.getText().toString().trim())) {
            ToastUtils.showCenterToast("请输入用户名");
            return;
        }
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
        // Starts from the shared common request map and adds the form fields; avatar and token are
        // added only when present.
        Map<String, Object> datas = HttpsUtil.getCommonPostRequest();
        datas.put("mobile", mEtPhone.getText().toString().trim());
        datas.put("password", mEtPsd.getText().toString().trim());
        datas.put("nickname", mEtName.getText().toString().trim());
        datas.put("code", mEtCode.getText().toString().trim());
        if (ObjUtil.isNotEmpty(mImageUrl)) {
            datas.put("avatar", mImageUrl);
        }

        // Any stored token is sent along with the registration.
        if (ObjUtil.isNotEmpty(ConfigStorage.getInstance().getToken())) {
            datas.put("token", ConfigStorage.getInstance().getToken());
        }
        // The outcome comes back through registerSuccess or registerFail.
        mPresenter.register(datas);
    }

    /**
     * 发送验证码
     */
    private void sendSMS() {
        // Only the phone field is required before the captcha; the code request itself is sent
        // from the captcha success callback.
        if (TextUtils.isEmpty(mEtPhone.getText().toString().trim())) {
            ToastUtils.showCenterToast("请输入手机号");
            return;
        }
        captcha4Client
                .addOnSuccessListener(new AlicomCaptcha4Client.OnSuccessListener() {
                    @Override
                    public void onSuccess(boolean verifyResult, String verifyInfo) {
                        // A false verifyResult ends with no message; only a passed challenge leads
                        // to the SMS request.
                        if (verifyResult) {
                            try {
                                // verifyInfo is parsed as JSON, and its four captcha fields are
                                // copied into the request with event register; any exception while
                                // parsing or reading shows a generic failure toast and sends
                                // nothing.
                                JSONObject json = JSONObject.parseObject(verifyInfo);

                                Map<String, Object> datas = HttpsUtil.getCommonPostRequest();
                                datas.put("mobile", mEtPhone.getText().toString().trim());
                                datas.put("event", "register");
                                datas.put("lot_number", json.getString("lot_number"));
                                datas.put("pass_token", json.getString("pass_token"));
                                datas.put("gen_time", json.getString("gen_time"));
                                datas.put("captcha_output", json.getString("captcha_output"));
                                // The reply arrives in sendSmsSuccess, which starts the countdown,
                                // or in sendSmsFail.
                                mPresenter.sendSMS(datas);
                            } catch (Exception e) {
                                ToastUtils.showCenterToast("验证失败");
                            }
                        }
                    }
                })
                .addOnFailureListener(new AlicomCaptcha4Client.OnFailureListener() {
                    @Override
                    public void onFailure(String message) {
                        try {
                            // The failure message is read as JSON and its msg field is shown; if
                            // parsing fails, the error is only printed and the user sees nothing.
                            JSONObject json = JSONObject.parseObject(message);
                            ToastUtils.showCenterToast(json.getString("msg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .verifyWithCaptcha();

    }

    /**
     * Runs a repeating task every 1000 ms, starting immediately, and each tick switches to the UI
     * thread. With counter at 120, the label shows 120s down to 1s over 120 ticks. On the tick
     * where counter is 0, it restores the label and colour and cancels the timer, about 120 s
     * after the start.
     */
    private void startTimer() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            private int counter = 120;

            @Override
            public void run() {
                runOnUiThread(() -> {
                    if (counter > 0) {
                        mTvSend.setText(String.format("%ds后重新发送", counter));
                    } else {
                        mTvSend.setText("发送验证码");
                        // Re-enabled only if a phone number is still entered.
                        mTvSend.setEnabled(!TextUtils.isEmpty(mEtPhone.getText()));
                        mTvSend.setTextColor(getResources().getColor(R.color.color_blue));
                        timer.cancel();
                    }
                    // Decremented after the label is set, so the first tick shows the full 120.
                    counter--;
                });
            }
        }, 0, 1000);
        // Disabled at once so the code cannot be requested again during the countdown; only the
        // final tick re-enables it.
        mTvSend.setEnabled(false);
        mTvSend.setTextColor(getResources().getColor(R.color.color_99));
    }


    @Override
    protected void initPresenter() {
        // Both presenters take this activity as their view and report back through the callbacks
        // below.
        mPresenter = new RegisterPresenter(this);
        mUpLoadPresenter = new UpLoadPresenter(this);
    }

    @Override
    public void registerSuccess(LoginBean bean) {
        // Clears any stored user before saving the new login data, then posts EventBus events 6
        // and 7 before closing.
        ConfigStorage.getInstance().clearUser();
        ToastUtils.showCenterToast("注册成功");
        ConfigStorage.getInstance().saveUserBean(bean);
        EventBus.getDefault().post(new MessageEvent(6));
        EventBus.getDefault().post(new MessageEvent(7));
        finish();
    }

    @Override
    public void registerFail(String msg) {
        ToastUtils.showCenterToast(msg);
    }

    @Override
    public void sendSmsSuccess(TextView textView) {
        ToastUtils.showCenterToast("验证码已发送，请注意查收");
        // The countdown starts only once the server accepts the request, not when the button is
        // tapped.
        startTimer();
    }

    @Override
    public void sendSmsFail(String msg) {
        ToastUtils.showCenterToast(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the captcha client; the check guards against a client that was never created.
        if (captcha4Client != null) {
            captcha4Client.destroy();
        }
    }

    /**
     * Offers camera or album. For the camera, an explanation dialog comes first when the
     * permission is not granted yet, and onCamera runs only if the user confirms; the album path
     * does no permission check here.
     */
    private void showCameraDialog() {
        new BottomCameraDialog.Builder(this)
                .setCallBack(new BottomCameraDialog.Builder.ItemClickListener() {
                    @Override
                    public void onCameraClick() {
                        if (XPermissions.getInstance().checkPermissions(RegisterActivity.this, cameraPermissions)) {
                            onCamera();
                        } else {
                            new CommonDialog.Builder(RegisterActivity.this)
                                    .setTitle("是否允许应用访问你的相机？")
                                    .setDesc("用于拍摄头像上传")
                                    .setOnClickListener((dialog, confirm) -> {
                                        if (confirm) {
                                            onCamera();
                                        }
                                        // The dialog is dismissed whether or not the user
                                        // confirmed.
                                        dialog.dismiss();
                                    })
                                    .setButton("取消", "确定")
                                    .show();
                        }
                    }

                    @Override
                    public void onAlbumClick() {
                        onPhoto();
                    }
                }).show();
    }

    /**
     * Makes sure a cache file and its Uri exist before opening the picker, because the crop step
     * uses mUriSave. The file name carries the current time in milliseconds, and an existing file
     * is reused.
     */
    private void onPhoto() {
        if (mFileSave == null || !mFileSave.exists()) {
            mFileSave = new File(getExternalCacheDir(), System.currentTimeMillis() + "_headimg_cache.jpg");
            mUriSave = AvatarUtils.getUriFormFile(this, mFileSave);
        }
        AvatarUtils.startImageCapture(this);
    }

    private void onCamera() {
        // Goes through XPermissions with request code 101 even when the permission is already
        // held. The grant callback prepares the same cache file as onPhoto before opening the
        // camera, and a denial shows the permission tips dialog.
        XPermissions.getInstance().requestPermissions(this, 101, cameraPermissions, new XPermissions.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                if (mFileSave == null || !mFileSave.exists()) {
                    mFileSave = new File(getExternalCacheDir(), System.currentTimeMillis() + "_headimg_cache.jpg");
                    mUriSave = AvatarUtils.getUriFormFile(RegisterActivity.this, mFileSave);
                }
                AvatarUtils.startCamera(RegisterActivity.this);
            }

            @Override
            public void onPermissionDenied() {
                XPermissions.getInstance().showTipsDialog(RegisterActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled camera, album or crop step leaves
        // the avatar unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10000://拍照后裁剪
                    // Cropping starts only if the photo file at AvatarUtils.headPath exists.
                    File f = new File(AvatarUtils.headPath);
                    if (f.exists()) {
                        Uri contentUri = AvatarUtils.getUriFormFile(this, new File(AvatarUtils.headPath));
                        AvatarUtils.startPhotoZoom2(mUriSave, contentUri, 800, this);
                    }
                    break;
                case 10002://相册选择后裁剪
                    // The Uri of the album result is cropped; a null Intent skips this step.
                    if (data != null) {
                        Uri uri = data.getData();
                        AvatarUtils.startPhotoZoom(mUriSave, uri, 800, this);
                    }
                    break;
                case 10001:
                    // When the crop result returns, mFileSave is uploaded, and the result lands in
                    // uploadSuccess or uploadFail.
                    if (data != null) {
                        mUpLoadPresenter.uploadFile(mFileSave);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so XPermissions can act on the result of the request made in onCamera.
        XPermissions.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void uploadSuccess(UploadBean bean) {
        // Keeps the server URL for register() and deletes the uploaded local file. It then loads
        // the remote image into the avatar view, with the camera icon as a placeholder while it
        // loads.
        mImageUrl = bean.getFullurl();
        if (mFileSave != null) {
            mFileSave.delete();
            mFileSave = null;
        }
        Glide.with(this)
                .load(mImageUrl)
                .placeholder(R.mipmap.ic_register_camera)
                .into(mIvAvatar);
    }

    @Override
    public void uploadProcess(int progress) {

    }

    @Override
    public void uploadFail(String msg) {

    }

    @Override
    public void finish() {
        // Closes the soft keyboard, using the title bar as the anchor view. Both the title bar
        // back button and registerSuccess reach this override.
        KeyBoardUtils.closeKeyboard(mTitleBar, this);
        super.finish();
    }
}

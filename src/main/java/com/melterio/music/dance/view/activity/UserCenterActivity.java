/*
 * Shows the stored user and lets it be edited. A nickname change goes straight to UserPresenter. A
 * new avatar takes several steps: the camera or album, a crop, an upload through UpLoadPresenter,
 * then a change request with the uploaded URL. Each accepted edit is written back to ConfigStorage
 * and announced as event 7, which this screen's own onMessage redraws from. Logout and account
 * deletion clear the stored user, post 7 and close. The camera path runs through XPermissions,
 * which needs onRequestPermissionsResult forwarded here.
 */
package com.melterio.music.dance.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.melterio.music.dance.R;
import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.dto.MessageEvent;
import com.melterio.music.dance.dto.UploadBean;
import com.melterio.music.dance.network.ConfigStorage;
import com.melterio.music.dance.network.utils.ToastUtils;
import com.melterio.music.dance.presenter.UpLoadPresenter;
import com.melterio.music.dance.presenter.UserPresenter;
import com.melterio.music.dance.utils.AvatarUtils;
import com.melterio.music.dance.utils.XPermissions;
import com.melterio.music.dance.view.base.BaseActivity;
import com.melterio.music.dance.view.iview.IUploadView;
import com.melterio.music.dance.view.iview.IUserView;
import com.melterio.music.dance.view.widgets.TitleNavBar;
import com.melterio.music.dance.view.widgets.dialog.BottomCameraDialog;
import com.melterio.music.dance.view.widgets.dialog.CommonDialog;
import com.melterio.music.dance.view.widgets.dialog.EditNameDialog;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * User centre: the stored user's avatar, nickname and phone, with password change, logout and
 * account deletion. A visitor is sent to register from the phone and password rows.
 */
public class UserCenterActivity extends BaseActivity implements IUserView, IUploadView {
    @BindView(R.id.titleBar)
    TitleNavBar mTitleBar;
    @BindView(R.id.iv_avatar)
    ImageView mIvAvatar;
    @BindView(R.id.tv_nickname)
    TextView mTvNickname;
    @BindView(R.id.tv_mobile)
    TextView mTvMobile;

    private UserPresenter mPresenter;
    private UpLoadPresenter mUpLoadPresenter;
    /**
     * mFileSave is the cache file the crop works with and the one that is uploaded; mUriSave is
     * its Uri and is passed as the first argument to both crop calls.
     */
    private Uri mUriSave;
    private File mFileSave;
    /**
     * The values sent to the server, stored by editUserSuccess once it accepts them.
     */
    private String mImageUrl;
    private String mNickname;
    /**
     * Checked before the camera path, and passed to XPermissions for the system prompt.
     */
    private String[] cameraPermissions = {"android.permission.CAMERA"};

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_center;
    }

    @Override
    protected void initPresenter() {
        mPresenter = new UserPresenter(this);
        mUpLoadPresenter = new UpLoadPresenter(this);
    }

    @Override
    public void initView() {
        mTitleBar.setLeftListener(v -> finish());
        mTitleBar.setTitle("个人中心");
    }

    @Override
    public void initData() {
        showUser();
    }

    /**
     * Reads the stored user without a null check, so it is only called when a user is stored;
     * onMessage checks for that first.
     */
    private void showUser() {
        LoginBean.UserBean user = ConfigStorage.getInstance().getUser();
        Glide.with(this)
                .load(user.getAvatar())
                .placeholder(R.mipmap.ic_register_camera)
                .into(mIvAvatar);
        mTvNickname.setText(user.getNickname());
        mTvMobile.setText(user.getMobile());
    }

    @OnClick({R.id.iv_avatar, R.id.ll_nickname, R.id.ll_phone, R.id.tv_change_psd, R.id.tv_logout, R.id.tv_delete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_avatar:
                showCameraDialog();
                break;
            case R.id.ll_nickname:
                showNameDialog();
                break;
            case R.id.ll_phone:
                // A visitor is sent to register and the break skips the phone screen.
                if (toRegister()) break;
                startActivity(new Intent(this, ChangePhoneActivity.class));
                break;
            case R.id.tv_change_psd:
                if (toRegister()) break;
                // type 1 marks a password change; LoginActivity uses type 0 for the
                // forgotten-password flow.
                Intent intent = new Intent(this, ForgetPsdActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.tv_logout:
                // The local user is cleared right after the logout request is issued, without
                // waiting for its answer, then 7 is posted and the screen closes.
                mPresenter.logout();
                ConfigStorage.getInstance().clearUser();
                EventBus.getDefault().post(new MessageEvent(7));
                finish();
                break;
            case R.id.tv_delete:
                // Only a confirm sends the deletion; the local user is cleared later in
                // clearUserSuccess, not here.
                new CommonDialog.Builder(this)
                        .setTitle("确定注销账号吗？")
                        .setDesc("注销后账号信息将被删除")
                        .setOnClickListener((dialog, confirm) -> {
                            if (confirm) {
                                mPresenter.clearUser();
                            }
                            dialog.dismiss();
                        })
                        .setButton("取消", "确定")
                        .show();
                break;
        }
    }

    /**
     * A visitor has no phone or password yet, so those rows lead to registration instead.
     */
    private boolean toRegister() {
        // A registered user gets false and the caller goes on to the requested screen.
        if (ConfigStorage.getInstance().isRegister()) {
            return false;
        }
        Intent intent = new Intent(this, RegisterActivity.class);
        // Tells RegisterActivity that the registration starts from a visitor account.
        intent.putExtra("isFormVisitor", true);
        startActivity(intent);
        return true;
    }

    private void showNameDialog() {
        new EditNameDialog.Builder(this)
                .setContent(ConfigStorage.getInstance().getUser().getNickname())
                .setOnSaveClickListener((dialog, content) -> {
                    // An empty name keeps the dialog open with a toast; nothing is sent.
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showCenterToast("请输入昵称");
                        return;
                    }
                    dialog.dismiss();
                    // Kept so editUserSuccess can store the name once the server accepts it.
                    mNickname = content;
                    mPresenter.changeNickname(content);
                })
                .show();
    }

    private void showCameraDialog() {
        new BottomCameraDialog.Builder(this)
                .setCallBack(new BottomCameraDialog.Builder.ItemClickListener() {
                    @Override
                    public void onCameraClick() {
                        // With the permission already held, onCamera goes straight to capture;
                        // otherwise an explanation is shown first and only a confirm leads to the
                        // system prompt.
                        if (XPermissions.getInstance().checkPermissions(UserCenterActivity.this, cameraPermissions)) {
                            onCamera();
                        } else {
                            new CommonDialog.Builder(UserCenterActivity.this)
                                    .setTitle("是否允许应用访问你的相机？")
                                    .setDesc("用于拍摄头像上传")
                                    .setOnClickListener((dialog, confirm) -> {
                                        if (confirm) {
                                            onCamera();
                                        }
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
     * Reuses the current cache file while it exists; after an upload deletes it, the next pick
     * gets a new file named from the current time in milliseconds.
     */
    private void newSaveFile() {
        if (mFileSave == null || !mFileSave.exists()) {
            mFileSave = new File(getExternalCacheDir(), System.currentTimeMillis() + "_headimg_cache.jpg");
            mUriSave = AvatarUtils.getUriFormFile(this, mFileSave);
        }
    }

    /**
     * The album path asks for no permission, but it still needs the cache file ready before the
     * crop result arrives.
     */
    private void onPhoto() {
        newSaveFile();
        AvatarUtils.startImageCapture(this);
    }

    private void onCamera() {
        // Request code 101 is matched when onRequestPermissionsResult forwards the answer; a
        // refusal leads to the settings dialog.
        XPermissions.getInstance().requestPermissions(this, 101, cameraPermissions, new XPermissions.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                newSaveFile();
                AvatarUtils.startCamera(UserCenterActivity.this);
            }

            @Override
            public void onPermissionDenied() {
                XPermissions.getInstance().showTipsDialog(UserCenterActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera, album or crop returns another result code, and the step is dropped
        // silently.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10000://拍照后裁剪
                    // The crop starts only if the photo file at AvatarUtils.headPath exists; crop
                    // calls here pass a size of 800.
                    File f = new File(AvatarUtils.headPath);
                    if (f.exists()) {
                        Uri contentUri = AvatarUtils.getUriFormFile(this, f);
                        AvatarUtils.startPhotoZoom2(mUriSave, contentUri, 800, this);
                    }
                    break;
                case 10002://相册选择后裁剪
                    if (data != null) {
                        // Nothing happens without result data; the picked image's Uri comes from
                        // data.getData().
                        AvatarUtils.startPhotoZoom(mUriSave, data.getData(), 800, this);
                    }
                    break;
                case 10001://裁剪后上传
                    if (data != null) {
                        // Only the crop's result data is checked; it is mFileSave that is
                        // uploaded.
                        mUpLoadPresenter.uploadFile(mFileSave);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, the camera listener set in onCamera would never hear the user's
        // answer.
        XPermissions.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void uploadSuccess(UploadBean bean) {
        // The local file is removed once it is uploaded, so newSaveFile makes a new file for the
        // next avatar.
        if (mFileSave != null) {
            mFileSave.delete();
            mFileSave = null;
        }
        // Kept until editUserSuccess, which stores it as the avatar once the change is accepted.
        mImageUrl = bean.getFullurl();
        mPresenter.changeAvatar(mImageUrl);
    }

    @Override
    public void uploadProcess(int progress) {

    }

    @Override
    public void uploadFail(String msg) {
        ToastUtils.showCenterToast(msg);
    }

    /**
     * 0 is the avatar, 1 the nickname. The stored user keeps its kind: a visitor stays a visitor.
     */
    @Override
    public void editUserSuccess(int type) {
        ToastUtils.showCenterToast("修改成功");
        // A new LoginBean is built around the stored user so the right save method can rewrite it;
        // type 0 changes the avatar, any other value the nickname.
        LoginBean loginBean = new LoginBean();
        loginBean.setUserinfo(ConfigStorage.getInstance().getUser());
        if (type == 0) {
            loginBean.getUserinfo().setAvatar(mImageUrl);
        } else {
            loginBean.getUserinfo().setNickname(mNickname);
        }
        if (ConfigStorage.getInstance().isRegister()) {
            ConfigStorage.getInstance().saveUserBean(loginBean);
        } else {
            ConfigStorage.getInstance().saveVisitorBean(loginBean);
        }
        // onMessage shows the stored user on 7.
        EventBus.getDefault().post(new MessageEvent(7));
    }

    @Override
    public void editUserFail(String msg) {
        ToastUtils.showCenterToast(msg);
    }

    @Override
    public void clearUserSuccess() {
        ToastUtils.showCenterToast("账号已注销");
        ConfigStorage.getInstance().clearUser();
        EventBus.getDefault().post(new MessageEvent(7));
        finish();
    }

    @Override
    public void clearUserFail(String msg) {
        ToastUtils.showCenterToast(msg);
    }

    @Override
    @Subscribe
    public void onMessage(MessageEvent messageEvent) {
        // The base handler runs first, then this screen redraws only when a user is still stored,
        // so a 7 posted after logout or deletion does not read a null user.
        super.onMessage(messageEvent);
        // 7: a user was stored (e.g. the visitor registered); 17: ChangePhoneActivity stored the new number.
        if ((messageEvent.getType() == 7 && ConfigStorage.getInstance().getUser() != null)
                || messageEvent.getType() == 17) {
            showUser();
        }
    }
}

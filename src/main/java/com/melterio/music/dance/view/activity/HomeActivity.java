/*
 * Hosts a web page in a WebView and connects it to native audio: JavaScript calls on the
 * "MusicBridge" object pick the microphone (AudioAnalyzer, after a RECORD_AUDIO grant) or system
 * playback (a screen-capture consent that starts and binds AudioCaptureService). The page then
 * polls level, FFT and waveform values read from AudioDataHub's static fields. Going the other
 * way, the activity pushes the logged-in user and the visualiser settings into the page through
 * evaluateJavascript, but only after the page has finished loading. Presenters load and save
 * settings, log in a visitor on resume when nobody is logged in, and check for updates; their
 * results come back through the view interfaces implemented here. mType and mDisplayType, both set
 * from the page, decide which of four sensitivity/amplitude pairs the settings dialog edits.
 */
package com.melterio.music.dance.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.melterio.music.dance.R;
import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.dto.MessageEvent;
import com.melterio.music.dance.dto.SettingBean;
import com.melterio.music.dance.dto.UpdateBean;
import com.melterio.music.dance.network.ConfigStorage;
import com.melterio.music.dance.network.Constants;
import com.melterio.music.dance.network.networkframe.net.HttpsUtil;
import com.melterio.music.dance.network.utils.ToastUtils;
import com.melterio.music.dance.presenter.LoginPresenter;
import com.melterio.music.dance.presenter.SettingPresenter;
import com.melterio.music.dance.presenter.UpdatePresenter;
import com.melterio.music.dance.service.AudioAnalyzer;
import com.melterio.music.dance.service.AudioCaptureService;
import com.melterio.music.dance.service.AudioDataHub;
import com.melterio.music.dance.utils.SpUtils;
import com.melterio.music.dance.utils.Utils;
import com.melterio.music.dance.utils.XPermissions;
import com.melterio.music.dance.view.base.BaseActivity;
import com.melterio.music.dance.view.iview.ILoginView;
import com.melterio.music.dance.view.iview.ISettingView;
import com.melterio.music.dance.view.iview.IUpdateView;
import com.melterio.music.dance.view.widgets.dialog.CommonDialog;
import com.melterio.music.dance.view.widgets.dialog.SettingDialog;
import com.melterio.music.dance.view.widgets.dialog.ShareDialog;
import com.melterio.music.dance.view.widgets.dialog.UpdateAppDialog;

import org.greenrobot.eventbus.Subscribe;

public class HomeActivity extends BaseActivity implements  IUpdateView, ILoginView,ISettingView {
    /**
     * Holds the four sensitivity/amplitude pairs. getSettingSuccess replaces it, initData and
     * loginVisitor reset it to a new bean, and the settings dialog changes it in place before all
     * eight values are sent to the page.
     */
    private SettingBean          mSettingBean = new SettingBean();
    @BindView(R.id.webView)
    WebView                      mWebView;
    /**
     * Back presses less than 2000 ms apart exit. For example, a press at t=10000 stores
     * mBackPressed; a second press at t=11500 gives 10000+2000 > 11500, so the activity finishes.
     */
    private static final int TIME_EXIT = 2000;
    private              long mBackPressed;//上次按返回键的时间
    private boolean isDualMode = false;
    private LoginPresenter mLoginPresenter;
    private UpdatePresenter updatePresenter;
    private SettingPresenter mSettingPresenter;
    /**
     * onActivityResult tells the screen-capture consent result (102) from the image picker result
     * (103) by these codes, so all three request codes must stay distinct.
     */
    private static final int REQUEST_CODE_AUDIO = 101;
    private static final int REQUEST_CODE_CAPTURE = 102;
    /**
     * Set only in onPageFinished and never cleared. sendUserToH5 does nothing until it is set, and
     * onPageFinished then sends the user itself, so a login that finishes before the page loads
     * still reaches it.
     */
    private boolean isWebViewLoaded=false;
    private MediaProjectionManager projectionManager;
    /**
     * Built once on first need and reused; the isShowing check keeps a second tap from stacking
     * another copy of the dialog.
     */
    private CommonDialog.Builder mMicDialog;
    @BindView(R.id.tv_notice)
    TextView mTvNotice;
    /**
     * True between onServiceConnected and onServiceDisconnected; onDestroy unbinds only while it
     * is true.
     */
    private boolean mBound = false;
    private int mType = 0;//音频源 0=麦克风 1=音乐
    /**
     * Parsed from the page in displayType. onSettingClick pairs it with mType to choose which
     * settings pair to edit.
     */
    private int mDisplayType = 0;//显示类型
    private AudioCaptureService mService;
    /**
     * The page's pending file-chooser callback. showImageChooser sets it; it is answered and
     * cleared in onActivityResult, or in openGallery when no picker activity can be started.
     */
    private ValueCallback<Uri[]> uploadMessage;
    private static final int FILE_CHOOSER_REQUEST_CODE = 103;
    private Uri cameraImageUri;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The cutout mode goes into the window attributes before super.onCreate, so it is already
        // in place when the base class setup runs; the field exists only from API 28.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; // 扩展到刘海区域
            getWindow().setAttributes(lp);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // Keeps the screen on while this window is visible. The analyzer is created here because
        // the bridge methods and onDestroy use it. Startup always applies windowed mode; after
        // that, only onConfigurationChanged switches modes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initWebView();
        analyzer = new AudioAnalyzer();
        disableFullScreen();
    }

    private void initWebView() {
        mWebView.setBackgroundColor(Color.TRANSPARENT); // 透明背景
        mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true); // 启用 DOM 存储
        webSettings.setSupportMultipleWindows(false); // 禁用多窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false); // 禁止自动打开窗口
        // Exposes this activity to page scripts as window.MusicBridge; only methods marked
        // @JavascriptInterface can be called from the page.
        mWebView.addJavascriptInterface(this, "MusicBridge");
        // Created before the WebViewClient so shouldOverrideUrlLoading can reuse its isHomeOrigin
        // check.
        MyWebChromeClient chromeClient = new MyWebChromeClient();
        // 设置 WebViewClient
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Pages here get the bridge and the user, so only the H5 home origin loads inside;
                // any other link opens outside the app.
                Uri uri = Uri.parse(url);
                if (chromeClient.isHomeOrigin(uri)) return false;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    // When no app can open the link, the error is printed and the method still
                    // returns true, so the WebView stays on its current page.
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                isWebViewLoaded = true;
                // onPageFinished fires on every completed load, so the page receives
                // window.onLogin again after each reload.
                sendUserToH5();
            }
        });
        // 设置 WebChromeClient，用于处理文件选择和权限请求
        mWebView.setWebChromeClient(chromeClient);

        mWebView.loadUrl(Constants.H5_HOME_URL);
    }
    private void showNotice() {
        // The Handler is created inside the UI-thread runnable, so it binds to the main looper and
        // the hide also runs on the UI thread. Each call posts its own hide: with calls at 0 s and
        // 3 s, the notice disappears at 5 s.
        runOnUiThread(()->{
            mTvNotice.setVisibility(View.VISIBLE);
            new Handler().postDelayed(()->{
                mTvNotice.setVisibility(View.GONE);
            },5*1000);
        });
    }


    @JavascriptInterface
    public void checkAudioPermission() {
        // Called from the page on a bridge thread; onMicTabClick may show a dialog, so it runs on
        // the UI thread.
        runOnUiThread(this::onMicTabClick);
    }

    //麦克风
    public void onMicTabClick() {
        Log.d("MusicBridge1","checkAudioPermission");
        // Switching to the microphone first stops any playback capture service and clears the hub,
        // so the page stops reading stale playback values.
        mType = 0;
        if(mService != null) {
            mService.stop();
            stopService(new Intent(HomeActivity.this, AudioCaptureService.class));
            AudioDataHub.clear();
        }
        // isReject is stored by onPermissionDenied. If it is set and the permission is still
        // missing, only a toast is shown and no request is made until the user grants it in system
        // settings.
        boolean rejectFlag = SpUtils.getBoolean("isReject",false);
        boolean flag =  XPermissions.getInstance().checkPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO});
        if (rejectFlag && !flag) {
            ToastUtils.showCenterToast("当前应用缺少麦克风权限，该功能暂无法使用。请前往设置页面授予权限");
            return;
        }
        // Already granted: start right away. Otherwise the explanatory dialog comes first, and
        // only a confirm shows the notice and requests the permission.
        if(XPermissions.getInstance().checkPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO})) {
            reqAudioPermission();
        }else{
            if(mMicDialog == null){
                mMicDialog = new CommonDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setDesc("使用该功能需要获取麦克风录音权限,用于驱动界面指针动态视觉展示。是否申请？")
                        .setButton("取消", "确定")
                        .setOnClickListener(new CommonDialog.OnClickListener() {
                            @Override
                            public void onConfirm(Dialog dialog, boolean confirm) {
                                dialog.dismiss();
                                if(confirm){
                                    showNotice();
                                    reqAudioPermission();
                                }
                            }

                        });
            }
            if(!mMicDialog.isShowing()) {
                mMicDialog.show();
            }
        }

    }
    private void reqAudioPermission() {
        // An analyzer that is already recording makes this a no-op, so repeated taps do not start
        // it twice.
        if (analyzer != null && analyzer.isRecording()) {
            return;
        }
        if(mService != null) {
            mService.stop();
            stopService(new Intent(HomeActivity.this, AudioCaptureService.class));
            AudioDataHub.clear();
        }
        // The result arrives through onRequestPermissionsResult, which forwards it to
        // XPermissions, which then calls this listener. On a grant, analyzer.start runs 100 ms
        // later on a Handler.
        XPermissions.getInstance().requestPermissions(this, REQUEST_CODE_AUDIO,
                new String[]{Manifest.permission.RECORD_AUDIO}, new XPermissions.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        new Handler().postDelayed(()->{
                            analyzer.start();
                        },100);
                    }

                    @Override
                    public void onPermissionDenied() {
                        XPermissions.getInstance().showTipsDialog(HomeActivity.this);
                        // Storing the refusal makes the check in onMicTabClick show only a toast
                        // on later taps while the permission is missing.
                        SpUtils.putBoolean("isReject",true);
                    }
                });
    }
    @JavascriptInterface
    public void checkCapturePermission() {
        // mType is set before the repeat-request check, so even a throttled call switches the
        // settings dialog to the music pairs.
        mType = 1;
        if(Utils.isFastRequest()) return;
        Log.d("MusicBridge1","checkCapturePermission");
        // The microphone is paused and released before playback capture begins, and the hub is
        // cleared so the two sources' values never mix.
        if (analyzer != null){
            analyzer.pause();
            analyzer.release();
            AudioDataHub.clear();
        }
        // A service that is still recording is resumed without asking for consent again.
        if(mService != null && mService.isRecording()){
            mService.resume();
            return;
        }
        // 检查 Android 版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // The consent screen's answer comes back in onActivityResult under
            // REQUEST_CODE_CAPTURE. Playback capture exists only on Android 10 and later, so older
            // versions get a toast only.
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE_CAPTURE);
        } else {
            runOnUiThread(() -> Toast.makeText(this, "该功能需要 Android 10 或更高版本", Toast.LENGTH_LONG).show());
        }
    }
    /**
     * Microphone source. It is created in initView, released when switching to playback capture,
     * and released again in onDestroy.
     */
    private AudioAnalyzer analyzer;
    /**
     * The page polls these getters. Each returns whatever AudioDataHub holds at that moment, so
     * after a source switch the values reflect AudioDataHub.clear() until the new source stores
     * data.
     */
    @JavascriptInterface
    public int getDb() {
        return AudioDataHub.currentDb;
    }

    @JavascriptInterface
    public String getFft() {
        return AudioDataHub.currentFft;
    }

    @JavascriptInterface
    public String getWaveform() {
        return AudioDataHub.currentWave;
    }
    /**
     * Left and right channel levels, read the same way as getDb.
     */
    @JavascriptInterface
    public int getDbL() {
        return AudioDataHub.currentDbL;
    }

    @JavascriptInterface
    public int getDbR() {
        return AudioDataHub.currentDbR;
    }
    @JavascriptInterface
    public boolean switchToLandscape() {
        // The true return only confirms that the request was posted; the rotation, and the
        // full-screen switch in onConfigurationChanged, happen later.
        runOnUiThread(() -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        });
        return true;
    }

    @JavascriptInterface
    public boolean switchToPortrait() {
        runOnUiThread(() -> {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        });
        return true;
    }
    @JavascriptInterface
    public boolean showSetting() {
        // Posted to the UI thread because it builds and shows a dialog.
        runOnUiThread(this::onSettingClick);
        return true;
    }
    @JavascriptInterface
    public boolean checkVersion(){
        // Unlike the other bridge methods, this calls the presenter directly on the bridge thread;
        // any available update arrives through showUpdateDialog.
        updatePresenter.checkVersion(true);
        return true;
    }
    @JavascriptInterface
    public boolean shareApp(String title,String des,String url){
        // The three page strings are captured by the lambda and handed to the share dialog
        // unchanged.
        runOnUiThread(() -> onShareClick(title,des,url));
        return true;
    }
    @JavascriptInterface
    public boolean displayType(String type){
        // The page sends the type as text, for example "1" gives 1. Non-numeric text makes
        // parseInt throw, and mDisplayType keeps its old value.
        mDisplayType = Integer.parseInt(type);
       return true;
    }
    @JavascriptInterface
    public JSONObject getUser_2() {
        if(ConfigStorage.getInstance().isLogin()) {
            JSONObject user = new JSONObject();
            user.put("is_visitor", !ConfigStorage.getInstance().isRegister());
            user.put("user_info", ConfigStorage.getInstance().getUser());
            return user;
        }else {
           return null;
        }
    }
    @JavascriptInterface
    public boolean isPad() {
        // Uses a 600 dp smallest-width threshold. A phone at 411 dp returns false; a tablet at 800
        // dp returns true.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
    @JavascriptInterface
    public void goLogin() {
        startActivity(new Intent(this,LoginActivity.class));
    }

    @JavascriptInterface
    public void goUserCenter() {
        startActivity(new Intent(this,UserCenterActivity.class));
    }
    @JavascriptInterface
    public void exitApp() {
        // Unlike the double-back exit, System.exit ends the whole process right after finish is
        // requested.
        finish();
        System.exit(0);
    }

    @Override
    public void initData() {
        // Needs mSettingPresenter, which initPresenter creates. Only a logged-in user has stored
        // settings; everyone else keeps default values.
        if(ConfigStorage.getInstance().isLogin()) {
            mSettingPresenter.getSetting();
        }else{
            mSettingBean = new SettingBean();
        }
    }
    @Override
    protected void initPresenter() {
        // Each presenter gets this activity as its view, so their results arrive in the callbacks
        // below.
        updatePresenter = new UpdatePresenter(this);
        mLoginPresenter = new LoginPresenter(this);
        mSettingPresenter = new SettingPresenter(this);
    }
    @Override
    @Subscribe
    public void onMessage(MessageEvent messageEvent) {
        super.onMessage(messageEvent);
        // Type 7 re-sends the current user to the page and loads that user's settings. Other types reach only the base handler.
        if(messageEvent.getType() == 7){
            sendUserToH5();
            if(ConfigStorage.getInstance().isLogin()) {
                mSettingPresenter.getSetting();
            }
        }
    }
    @Override
    public void getSettingSuccess(SettingBean settingBean) {
        // The whole bean is replaced, but the page is not notified here; settings reach the page
        // only through onSettingChanged.
        mSettingBean = settingBean;
    }

    public void showImageChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // fileChooserParams is not consulted; openGallery always asks for a single image.
        uploadMessage = filePathCallback;
        openGallery();
    }

    private void openGallery() {
        Intent pickImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickImageIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(pickImageIntent, "选择图片");
        try {
            // If no activity can handle the chooser, the page is answered with null at once so its
            // file input does not wait forever.
            startActivityForResult(chooserIntent, FILE_CHOOSER_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
        }
    }
    /**
     * Failures to save settings, load settings or log in are ignored; mSettingBean keeps its
     * current values.
     */
    @Override
    public void settingSuccess() {

    }
    @Override
    public void SettingFail(String msg) {

    }

    @Override
    public void getSettingFail(String msg) {

    }
    @Override
    public void loginFail(String msg) {

    }
    private void loginVisitor(){
        // Runs on every resume. Nothing happens while a session exists; otherwise the settings are
        // reset to defaults and a visitor login is requested.
        if(ConfigStorage.getInstance().isLogin()) return;
        if(mLoginPresenter != null){
            mSettingBean = new SettingBean();
            mLoginPresenter.loginVisitor(HttpsUtil.getCommonPostRequest());
        }
    }
    @Override
    public void loginSuccess(boolean isVisitor,LoginBean loginBean) {
        // The bean is stored the same way whatever isVisitor says. If the page has not loaded yet,
        // sendUserToH5 does nothing and onPageFinished sends the user later.
        ConfigStorage.getInstance().saveVisitorBean(loginBean);
        sendUserToH5();

    }


    private void onShareClick(String title,String des,String url) {
        new ShareDialog.Builder(this)
                .setCallBack(new ShareDialog.Builder.ItemClickListener() {
                    @Override
                    public void onFriendClick() {
                        // The friend option passes false and the zone option passes true as
                        // shareWeb's first argument; the other arguments are the page's values.
                        shareWeb(false,url,title,des);
                    }

                    @Override
                    public void onZoneClick() {
                        shareWeb(true,url,title,des);
                    }
                }).show();
    }
    private void onSettingClick() {
        new SettingDialog.Builder(this)
                .setType(mType,mDisplayType)
                .setProgress(mSettingBean)
                .setOnClickListener((dialog, sensitivity, amplitude) -> {
                    // With mType 1 and mDisplayType 1, the else branch updates the audio_music
                    // pair. With mType 0 and mDisplayType 2, none of the three tests match either,
                    // so the audio_music pair is also the one edited.
                    if(mType == 0 && mDisplayType == 0) {
                        mSettingBean.setMic_sensitivity(sensitivity);
                        mSettingBean.setMic_amplitude(amplitude);
                        mSettingPresenter.setMicConfig(sensitivity,amplitude);
                    }else if(mType == 0 && mDisplayType == 1) {
                        mSettingBean.setAudio_mic_sensitivity(sensitivity);
                        mSettingBean.setAudio_mic_amplitude(amplitude);
                        mSettingPresenter.setAudioMicConfig(sensitivity,amplitude);
                    }else if(mType == 1 && mDisplayType == 0) {
                        mSettingBean.setMusic_sensitivity(sensitivity);
                        mSettingBean.setMusic_amplitude(amplitude);
                        mSettingPresenter.setMusicConfig(sensitivity,amplitude);
                    }else{
                        mSettingBean.setAudio_music_sensitivity(sensitivity);
                        mSettingBean.setAudio_music_amplitude(amplitude);
                        mSettingPresenter.setAudioMusicConfig(sensitivity,amplitude);
                    }
                    // Runs after the bean is updated so the page receives the new pair along with
                    // the unchanged other three.
                    onSettingChanged();
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Kept in a field so the listener lambda can call download on the builder that showed the
     * dialog; each new update replaces it.
     */
    private UpdateAppDialog.Builder mUpdateBuilder;
    @Override
    public void showUpdateDialog(UpdateBean updateBean) {
        mUpdateBuilder = new  UpdateAppDialog.Builder(this);
        mUpdateBuilder.setUpdateBean(updateBean)
                .setUpdateListener(() -> mUpdateBuilder.download()).show();

    }
    @Override
    public void onBackPressed() {
        // Back navigates the page's own history first; the double-press exit applies only when the
        // history is empty.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (mBackPressed + TIME_EXIT > System.currentTimeMillis()) {//两次返回间隔内则退出
                finish();
            } else {
                ToastUtils.showNormalShortToast("再次点击退出程序");
                mBackPressed = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CAPTURE) {
            // The hub is cleared whether or not consent was given; if the user cancels, no source
            // stays active, because the microphone was released in checkCapturePermission.
            AudioDataHub.clear();
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(HomeActivity.this, AudioCaptureService.class);
                // The service receives the consent result code and Intent as extras. Starting it
                // as a foreground service on Android 8+ requires the service to call
                // startForeground soon after.
                intent.putExtra("resultCode", resultCode);
                intent.putExtra("data", data);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }
                // Binding delivers mService through connection, which checkCapturePermission and
                // onMicTabClick later use to resume or stop capture.
                bindService(intent, connection, Context.BIND_AUTO_CREATE);

            }
        } else if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            // Without a pending callback there is nothing to answer. Otherwise the page gets one
            // Uri, or null on cancel or on an empty result, and the callback is cleared so it is
            // answered only once.
            if (uploadMessage == null) {
                return;
            }
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri dataUri = data.getData();
                    if (dataUri != null) {
                        results = new Uri[]{ dataUri };
                    }
                }
                uploadMessage.onReceiveValue(results);
            } else {
                uploadMessage.onReceiveValue(null);
            }
            uploadMessage = null;
            cameraImageUri = null; // 清除已使用的图片 URI
        }

    }
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast to LocalBinder works only because the service returns that binder type from
            // within this process.
            AudioCaptureService.LocalBinder binder = (AudioCaptureService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mBound = false;
        }
    };
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets XPermissions call the grant or denial listener registered in
        // reqAudioPermission.
        XPermissions.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    private void sendUserToH5(){
        // The page must be loaded and a session must exist. A registered user, for example,
        // produces {"is_visitor":false,"user_info":...}.
        if(!isWebViewLoaded || !ConfigStorage.getInstance().isLogin()) return;
        JSONObject user = new JSONObject();
        user.put("is_visitor", !ConfigStorage.getInstance().isRegister());
        user.put("user_info", ConfigStorage.getInstance().getUser());
        runOnUiThread(() -> {
            // evaluateJavascript must run on the UI thread. The window.onLogin check keeps a page
            // that defines no handler from throwing a script error.
            mWebView.evaluateJavascript("javascript:if(window.onLogin){window.onLogin(" +user.toJSONString()+ ");}", null);
        });
    }
    private void onSettingChanged() {
        // All eight values are sent, not just the edited pair, so the page can replace its whole
        // configuration at once.
        JSONObject config = new JSONObject();
        config.put("mic_sensitivity",mSettingBean.getMic_sensitivity());
        config.put("mic_amplitude",mSettingBean.getMic_amplitude());
        config.put("music_sensitivity",mSettingBean.getMusic_sensitivity());
        config.put("music_amplitude",mSettingBean.getMusic_amplitude());
        config.put("audio_mic_sensitivity",mSettingBean.getAudio_mic_sensitivity());
        config.put("audio_mic_amplitude",mSettingBean.getAudio_mic_amplitude());
        config.put("audio_music_sensitivity",mSettingBean.getAudio_music_sensitivity());
        config.put("audio_music_amplitude",mSettingBean.getAudio_music_amplitude());
        callH5(config);
    }
    private void callH5(JSONObject json) {
        runOnUiThread(() -> {
            // As in sendUserToH5, the call is guarded by a window.onSettings check and runs on the
            // UI thread.
            mWebView.evaluateJavascript("javascript:if(window.onSettings){window.onSettings(" +json.toJSONString()+ ");}", null);
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resuming without a session, for example after leaving the login screen without logging
        // in, starts a visitor login.
        loginVisitor();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onDestroy() {
        // A failure in any of these steps is printed and skips the rest of the try block, but the
        // WebView is still torn down below.
        try{
            if (mBound) unbindService(connection);
            stopService(new Intent(HomeActivity.this, AudioCaptureService.class));
            analyzer.release();
        }catch (Exception e){e.printStackTrace();}
        if (mWebView != null) {
            // The WebView loads a blank page before destroy so the loaded page is replaced first.
            mWebView.loadUrl("about:blank");
            mWebView.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This callback runs only for configuration changes the activity handles itself; landscape
        // switches to full screen and any other orientation switches to windowed mode.
        applyScreenMode(newConfig.orientation);
    }
    private void applyScreenMode(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enableFullScreen();
        } else {
            disableFullScreen();
        }
    }
    private void enableFullScreen() {
        Window window = getWindow();
        // 添加全屏标志
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 隐藏系统栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and later, the insets controller hides both bars, and a swipe shows
            // them only for a moment.
            window.setDecorFitsSystemWindows(false);
            WindowInsetsController insetsController = window.getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                insetsController.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                );
            }
        } else {
            // Older versions use the legacy flags instead; IMMERSIVE_STICKY gives the same
            // swipe-to-peek behaviour.
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            );
        }
    }

    private void disableFullScreen() {
        Window window = getWindow();
        // 清除全屏标志
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The status bar colour is applied only when the window draws the system bar backgrounds
        // itself, so this flag is needed before setStatusBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getColor(R.color.colorPrimaryDark));
        // 显示系统栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(true);
            WindowInsetsController insetsController = window.getInsetsController();
            if (insetsController != null) {
                insetsController.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                // 清除浅色状态栏外观，状态栏图标显示为浅色
                insetsController.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        } else {
            View decorView = window.getDecorView();
            // Clears every flag that enableFullScreen set.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            showImageChooser(filePathCallback, fileChooserParams);
            // Returning true means this app now owns filePathCallback and must answer it, which
            // onActivityResult or openGallery does.
            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            // Defaults to images and no capture hint, then falls through to the three-argument
            // form.
            openFileChooser(uploadMsg, "image/*");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg, acceptType, null);
        }

        public void openFileChooser(final ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Adapts the single-Uri callback to the array form: the first Uri is passed on, and a
            // null or empty array becomes null.
            ValueCallback<Uri[]> uriArrayCallback = new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    if (value != null && value.length > 0) {
                        uploadMsg.onReceiveValue(value[0]);
                    } else {
                        uploadMsg.onReceiveValue(null);
                    }
                }
            };

            FileChooserParams params = new FileChooserParams() {
                @Override
                public boolean isCaptureEnabled() {
                    // Capture is reported as enabled only for the exact value "camera";
                    // showImageChooser does not read these params.
                    return "camera".equals(capture);
                }

                @Override
                public String getFilenameHint() { return ""; }

                @Override
                public String[] getAcceptTypes() {
                    return new String[]{"image/*"};
                }

                @Override
                public int getMode() { return FileChooserParams.MODE_OPEN; }

                @Override
                public Intent createIntent() {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    return intent;
                }

                @Override
                public CharSequence getTitle() {
                    return "选择图片";
                }
            };

            showImageChooser(uriArrayCallback, params);
        }
        @Override
        public void onPermissionRequest(PermissionRequest request) {
            // Page requests for device resources, such as the microphone, are granted in full only
            // for the home origin; every other origin is denied.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isHomeOrigin(request.getOrigin())) {
                    request.grant(request.getResources());
                } else {
                    request.deny();
                }
            }
        }

        private boolean isHomeOrigin(Uri origin) {
            if (origin == null) return false;
            Uri home = Uri.parse(Constants.H5_HOME_URL);
            String homeScheme = home.getScheme();
            String homeHost = home.getHost();
            String host = origin.getHost();
            // A home URL without a host matches only an origin without a host; otherwise hosts are
            // compared ignoring case.
            boolean sameHost = homeHost == null ? host == null : homeHost.equalsIgnoreCase(host);
            return homeScheme != null && homeScheme.equalsIgnoreCase(origin.getScheme())
                    && sameHost && home.getPort() == origin.getPort();
        }
    }
}

/*
 * Runs HomeActivity under Robolectric with a TestServer for its requests, playing the page by
 * calling the bridge methods directly and reading the JavaScript the activity evaluates on its
 * ShadowWebView. Each test starts the activity through start, which queues the reply to its first
 * request: a visitor login, or the settings load when a user is stored. Dialogs are found with
 * ShadowDialog, and started activities and services through the shadows. Asynchronous results are
 * awaited with TestServer.await. tearDown destroys the controller before shutting the server down.
 */
package com.melterio.music.dance.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.AudioRecord;
import android.media.IAudioService;
import android.media.projection.IMediaProjection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IInterface;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melterio.music.dance.R;
import com.melterio.music.dance.TestServer;
import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.dto.MessageEvent;
import com.melterio.music.dance.network.ConfigStorage;
import com.melterio.music.dance.network.Constants;
import com.melterio.music.dance.service.AudioCaptureService;
import com.melterio.music.dance.utils.SpUtils;
import com.melterio.music.dance.view.widgets.dialog.UpdateAppDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * HomeActivity's jobs, with MockWebServer as the server and the test as the H5 page (calling the
 * bridge methods) and as the system (permission answers, activity results, configurations).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Visitor login reply with id 7 and token v-token, parsed once and handed to start as data;
     * its token is what the page later receives as user_info.token.
     */
    private static final Object VISITOR = JSON.parse("{\"userinfo\":{\"id\":7,\"nickname\":\"游客\",\"token\":\"v-token\"}}");
    private TestServer server;
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        server = new TestServer();
    }

    @After
    public void tearDown() throws Exception {
        // Null only when a test fails before start has assigned it.
        if (controller != null) controller.destroy();
        server.shutdown();
    }

    /** Starts HomeActivity as the launcher does, with the server's answer to its first request queued. */
    private HomeActivity start(int code, Object data) {
        // Code 1 is answered with msg ok and any other code with a failure message, carrying data
        // in both cases.
        server.answer(code, code == 1 ? "ok" : "失败", data);
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return controller.get();
    }

    @Test
    public void nobodyGetsAVisitorThatThePageReceivesAgainOnMessage7() throws Exception {
        HomeActivity home = start(1, VISITOR);
        // The window draws into the display cutout along the short edges.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                home.getWindow().getAttributes().layoutInDisplayCutoutMode);
        RecordedRequest visitor = server.take();
        // With no stored user, the first request is a visitor login POST that sends the device
        // model as serial_no.
        assertEquals("POST /api/user/visitor HTTP/1.1", visitor.getRequestLine());
        assertEquals(Build.MODEL, TestServer.form(visitor).get("serial_no"));
        // The reply is stored asynchronously, so the test polls; the visitor counts as logged in
        // but not as registered.
        TestServer.await(() -> ConfigStorage.getInstance().isLogin());
        assertFalse(ConfigStorage.getInstance().isRegister());
        ShadowWebView web = shadowOf(home.mWebView);
        // Nothing is pushed to the page before it has finished loading.
        assertNull(web.getLastEvaluatedJavascript());

        // Finishing the home page pushes getUser_2's JSON to window.onLogin, guarded so a page
        // without that function ignores it; the payload marks the visitor and carries its token.
        web.getWebViewClient().onPageFinished(home.mWebView, Constants.H5_HOME_URL);
        String user = JSON.toJSONString(home.getUser_2());
        assertEquals("javascript:if(window.onLogin){window.onLogin(" + user + ");}", web.getLastEvaluatedJavascript());
        JSONObject sent = JSON.parseObject(user);
        assertTrue(sent.getBooleanValue("is_visitor"));
        assertEquals("v-token", sent.getJSONObject("user_info").getString("token"));

        // Swapping in a registered user and posting event 7 makes the activity resend onLogin at
        // once, now with is_visitor false and the new token, and fetch that user's settings.
        ConfigStorage.getInstance().saveUserBean(JSON.parseObject("{\"userinfo\":{\"id\":8,\"token\":\"r-token\"}}", LoginBean.class));
        server.answer(1, "ok", JSON.parse("{\"mic_sensitivity\":77,\"mic_amplitude\":44}"));
        EventBus.getDefault().post(new MessageEvent(7));
        // The regex strips the JavaScript wrapper, keeping only the argument of onLogin.
        sent = JSON.parseObject(web.getLastEvaluatedJavascript().replaceAll(".*onLogin\\((.*)\\);}$", "$1"));
        assertFalse(sent.getBooleanValue("is_visitor"));
        assertEquals("r-token", sent.getJSONObject("user_info").getString("token"));
        // The user's own settings are loaded for the settings dialog.
        RecordedRequest settings = server.take();
        assertEquals("GET /api/user_config/index HTTP/1.1", settings.getRequestLine());
        assertEquals("r-token", settings.getHeader("token"));
        // showSetting is reopened each round because the settings load asynchronously; the seek
        // bar shows 77, the mic_sensitivity value, once they have arrived.
        TestServer.await(() -> {
            home.showSetting();
            return 77 == ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.customSeekBar)).getProgress();
        });
    }

    @Test
    public void userLoadsSettingsAndEachPairIsShownSavedAndSentToThePage() throws Exception {
        ConfigStorage.getInstance().saveUserBean(JSON.parseObject("{\"userinfo\":{\"id\":1,\"token\":\"u-token\"}}", LoginBean.class));
        // Gives the four pairs distinct values: pair i gets sensitivity 10i + 11 and amplitude 10i
        // + 12, so audio_mic, with i = 1, gets 21 and 22.
        Map<String, Object> settings = new HashMap<>();
        String[] names = {"mic", "audio_mic", "music", "audio_music"};
        for (int i = 0; i < 4; i++) {
            settings.put(names[i] + "_sensitivity", 10 * i + 11);
            settings.put(names[i] + "_amplitude", 10 * i + 12);
        }
        // With a stored user, the first request is the settings GET with the token as a header,
        // instead of a visitor login.
        HomeActivity home = start(1, settings);
        RecordedRequest index = server.take();
        assertEquals("GET /api/user_config/index HTTP/1.1", index.getRequestLine());
        assertEquals("u-token", index.getHeader("token"));

        for (int i = 0; i < 4; i++) {
            // names[i] is the pair of (mType, mDisplayType) = (i / 2, i % 2); checkCapturePermission sets mType 1
            if (i == 2) home.checkCapturePermission();
            // For i = 3, mType is already 1 from the call at i = 2, and displayType("1") selects
            // the second display, so the dialog edits audio_music.
            home.displayType(String.valueOf(i % 2));
            String name = names[i];
            Dialog[] dialog = new Dialog[1];
            // The dialog is reopened until it shows the loaded sensitivity; dialog[0] keeps the
            // latest one for the checks below.
            TestServer.await(() -> {
                home.showSetting();
                dialog[0] = ShadowDialog.getLatestDialog();
                return settings.get(name + "_sensitivity").equals(((SeekBar) dialog[0].findViewById(R.id.customSeekBar)).getProgress());
            });
            // The title follows mType, changing at i = 2, and the description follows the display
            // type, alternating with i.
            assertEquals(i < 2 ? "麦克风" : "手机音乐", ((TextView) dialog[0].findViewById(R.id.tv_title)).getText().toString());
            assertEquals(i % 2 == 0 ? "VU表" : "音频柱", ((TextView) dialog[0].findViewById(R.id.tv_desc)).getText().toString());
            SeekBar amplitude = dialog[0].findViewById(R.id.customSeekBar2);
            assertEquals(settings.get(name + "_amplitude"), amplitude.getProgress());

            // Only the amplitude is edited; settings mirrors the edit so the comparison with what
            // the page receives stays exact.
            amplitude.setProgress(90 + i);
            settings.put(name + "_amplitude", 90 + i);
            server.answer(1, "ok", null);
            // Confirm closes the dialog, posts the pair to /api/user_config/ plus the pair's name
            // with the untouched sensitivity, and passes the settings to window.onSettings.
            dialog[0].findViewById(R.id.tv_confirm).performClick();
            assertFalse(dialog[0].isShowing());
            RecordedRequest save = server.take();
            assertEquals("POST /api/user_config/" + name + " HTTP/1.1", save.getRequestLine());
            assertEquals("u-token", save.getHeader("token"));
            Map<String, String> form = TestServer.form(save);
            assertEquals(String.valueOf(10 * i + 11), form.get("sensitivity"));
            assertEquals(String.valueOf(90 + i), form.get("amplitude"));
            String js = shadowOf(home.mWebView).getLastEvaluatedJavascript();
            // Comparing with the whole map checks that all eight values, including edits from
            // earlier rounds, reach the page each time.
            assertEquals(new JSONObject(settings), JSON.parseObject(js.replaceAll(".*onSettings\\((.*)\\);}$", "$1")));
        }
    }

    @Test
    public void settingsOpenWithTheDefaultsWhenTheUsersSettingsFailToLoad() throws Exception {
        ConfigStorage.getInstance().saveUserBean(JSON.parseObject("{\"userinfo\":{\"id\":1,\"token\":\"u-token\"}}", LoginBean.class));
        // A code-0 reply makes the settings load fail, so the dialog opens with both seek bars at
        // 0.
        HomeActivity home = start(0, null);
        server.take();
        home.showSetting();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(0, ((SeekBar) dialog.findViewById(R.id.customSeekBar)).getProgress());
        assertEquals(0, ((SeekBar) dialog.findViewById(R.id.customSeekBar2)).getProgress());
    }

    @Test
    public void micPermissionAsksOnceRemembersDenialAndFeedsTheLevel() throws Exception {
        HomeActivity home = start(1, VISITOR);
        // A square tone of amplitude 1000: RMS 1000, 20 * log10(1000) * 1.1 = 66.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++) buffer[offset + i] = (short) (i % 2 == 0 ? 1000 : -1000);
                return size;
            }
        });
        // The first call shows a consent dialog before any system request; cancelling closes it
        // and asks the system nothing.
        home.checkAudioPermission();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.tv_cancel).performClick();
        assertFalse(consent.isShowing());
        assertNull(shadowOf(home).getLastRequestedPermission());

        // The same dialog object is shown again; confirming shows the notice view and requests
        // just RECORD_AUDIO.
        home.checkAudioPermission();
        assertTrue(consent.isShowing());
        consent.findViewById(R.id.tv_confirm).performClick();
        assertFalse(consent.isShowing());
        assertEquals(View.VISIBLE, home.mTvNotice.getVisibility());
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);

        // A denial shows a tips dialog and stores isReject true; the next call then only toasts
        // and opens neither dialog.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips.isShowing());
        assertTrue(SpUtils.getBoolean("isReject", false));
        home.checkAudioPermission();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("当前应用缺少麦克风权限，该功能暂无法使用。请前往设置页面授予权限", ShadowToast.getTextOfLatestToast());
        assertSame(tips, ShadowDialog.getLatestDialog());
        assertFalse(consent.isShowing());

        // Granted later in the system settings: the next call starts the mic at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.checkAudioPermission();
        // Advancing the looper lets the mic start; the square tone then brings the level to 66.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestServer.await(() -> home.getDb() == 66);

        // Music, declined, then music again: each call releases the mic and asks for consent.
        for (int i = 0; i < 2; i++) {
            // The 1 s sleep gets past the throttle on checkCapturePermission, so each call reaches
            // the consent screen started for a result.
            Thread.sleep(1000);
            home.checkCapturePermission();
            assertNotNull(shadowOf(home).getNextStartedActivityForResult());
        }
    }

    /**
     * Robolectric's AudioRecord gives 22050 bytes as the minimum buffer at 44100 Hz whatever the
     * channels, not a whole number of 16-bit stereo frames, so AudioRecord refuses it: this shadow
     * gives a whole one and plays the captured playback audio, a stereo square tone (left 1000,
     * right 100, period 4 frames).
     */
    @Implements(AudioRecord.class)
    public static class StereoPlayback {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // 4096 bytes is 1024 stereo frames of 4 bytes each, a whole number, unlike 22050,
            // which leaves half a frame over.
            return 4096;
        }

        @Implementation
        protected int native_read_in_short_array(short[] buffer, int offset, int size, boolean isBlocking) {
            for (int i = 0; i < size; i++) {
                // i counts from the start of each read, so frame 0 is +1000 left and +100 right,
                // frame 1 is -1000 and -100, and the signs keep alternating frame by frame.
                buffer[offset + i] = (short) ((i / 2) % 2 == 0 ? (i % 2 == 0 ? 1000 : 100) : (i % 2 == 0 ? -1000 : -100));
            }
            return size;
        }
    }

    /** A system service played by the test: answers method with answer, anything else with nothing. */
    private static IInterface system(Class<?> type, String method, Object answer) {
        // Other methods return false for boolean and 0 for int, since a proxy whose handler
        // returns null for a primitive return type throws.
        return (IInterface) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, m, args) ->
                m.getName().equals(method) ? answer : m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null);
    }

    @Test
    @Config(shadows = StereoPlayback.class)
    public void playbackCaptureRunsTheServiceThatPublishesBothChannels() throws Exception {
        HomeActivity home = start(1, VISITOR);
        // checkCapturePermission drops a call within 1 s of the last one (Utils.isFastRequest), made by another test
        Thread.sleep(1000);
        home.checkCapturePermission();
        ShadowActivity.IntentForResult consent = shadowOf(home).getNextStartedActivityForResult();
        // The consent is the system UI's capture screen, started for a result.
        assertEquals("com.android.systemui", consent.intent.getComponent().getPackageName());

        // Robolectric has no media projection or audio policy service: the test plays both, with a
        // projection that may capture audio and an audio service that registers the capture policy.
        Binder projection = new Binder();
        // Attaching the proxy as the binder's local interface lets the framework get it straight
        // back from the extra.
        projection.attachInterface(system(IMediaProjection.class, "canProjectAudio", true), IMediaProjection.class.getName());
        Intent data = new Intent().putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection);
        ShadowServiceManager.addBinderService("audio", IAudioService.class, system(IAudioService.class, "registerAudioPolicy", "policy"));
        // Clearing AudioManager's cached service makes it look up the fake registered under audio.
        ReflectionHelpers.setStaticField(android.media.AudioManager.class, "sService", null);
        // The system runs the service that HomeActivity starts and binds.
        ServiceController<AudioCaptureService> service = Robolectric.buildService(AudioCaptureService.class).create();
        Intent bind = new Intent(home, AudioCaptureService.class);
        // Binding an intent for this service now hands back the real service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), service.get().onBind(bind));

        // Approving consent makes the activity start the service with the result code and
        // projection data as extras, and bind to it once.
        shadowOf(home).receiveResult(consent.intent, Activity.RESULT_OK, data);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(bind.getComponent(), started.getComponent());
        assertEquals(Activity.RESULT_OK, started.getIntExtra("resultCode", 0));
        assertSame(data, started.getParcelableExtra("data"));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        // startCommand delivers that intent to the service, which starts the capture.
        service.withIntent(started).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Peaks: 20 * log10(1001) = 60 and 20 * log10(101) = 40.
        // The analyzer publishes the spectrum last.
        TestServer.await(() -> home.getDbL() == 60 && home.getDbR() == 40 && home.getFft().contains("|"));
        String[] wave = home.getWaveform().split("\\|");
        assertEquals(128, wave.length);
        assertArrayEquals(new String[]{"131", "128", "124", "127"}, new String[]{wave[0], wave[1], wave[2], wave[3]});
        String[] fft = home.getFft().split("\\|");
        assertEquals(64, fft.length);
        assertEquals("255", fft[32]);
        assertEquals("0", fft[10]);

        // Asked again while capturing, the running capture resumes without a new consent.
        Thread.sleep(1000);
        home.checkCapturePermission();
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        // The mic takes over: the capture service stops.
        home.checkAudioPermission();
        // Switching to the mic makes the capture service stop itself; the test then destroys it.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void checkVersionOffersTheNewApkAndInstallsItOrSaysItIsCurrent() throws Exception {
        HomeActivity home = start(1, VISITOR);
        // Takes the visitor login so that the next take returns the version request.
        server.take();
        Map<String, Object> version = new HashMap<>();
        // 201 against the app's own 200, the version sent in the query, counts as newer; the
        // dialog shows it as V2.0.1.
        version.put("android_version", 201);
        version.put("android_download_url", "/download/app.apk");
        server.answer(1, "ok", version);
        home.checkVersion();
        assertEquals("GET /api/version?version=200 HTTP/1.1", server.take().getRequestLine());
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("当前最新版本为V2.0.1", ((TextView) update.findViewById(R.id.tv_content)).getText().toString());
        TextView download = update.findViewById(R.id.tv_confirm);
        assertEquals("下载", download.getText().toString());

        // The APK body is enqueued raw on the MockWebServer rather than through answer.
        server.server.enqueue(new MockResponse().setBody("new apk"));
        download.performClick();
        assertFalse(update.isShowing());
        assertEquals("GET /download/app.apk HTTP/1.1", server.take().getRequestLine());
        Intent[] install = new Intent[1];
        // The install intent arrives after the download completes, so the test polls for it; the
        // app's file provider serves the file from the downloads folder in the external cache.
        TestServer.await(() -> (install[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("com.melterio.music.dance.fileprovider", install[0].getData().getAuthority());
        File apk = new File(home.getExternalCacheDir(), "downloads/" + install[0].getData().getLastPathSegment());
        assertEquals("new apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));

        // Up to date: the bridge always asks with showDialog true, so the dialog says so.
        version.put("android_version", 200);
        server.answer(1, "ok", version);
        home.checkVersion();
        // Polls until a dialog other than the update dialog appears.
        TestServer.await(() -> ShadowDialog.getLatestDialog() != update);
        Dialog current = ShadowDialog.getLatestDialog();
        assertEquals("当前版本为最新版本~", ((TextView) current.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("版本更新", ((TextView) current.findViewById(R.id.tv_title)).getText().toString());
        // The up-to-date dialog has no cancel button, only confirm.
        assertEquals(View.GONE, current.findViewById(R.id.tv_cancel).getVisibility());
        current.findViewById(R.id.tv_confirm).performClick();
        assertFalse(current.isShowing());
        // Only the download's dialog keeps its notification receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof UpdateAppDialog.Builder.NotificationClickReceiver).count());
        // Without version data only a toast says so.
        server.answer(1, "ok", null);
        home.checkVersion();
        TestServer.await(() -> "当前版本为最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        // The reply without data showed no new dialog.
        assertSame(current, ShadowDialog.getLatestDialog());
    }

    @Test
    public void bridgeCallsFromThePageThreadOpenTheirDialogs() throws Exception {
        HomeActivity home = start(1, VISITOR);
        Throwable[] failure = new Throwable[1];
        // Page script calls the bridge on a WebView thread, which has no Looper.
        Thread page = new Thread(() -> {
            try {
                home.checkAudioPermission();
                home.showSetting();
                home.shareApp("音乐律动", "一起来玩", Constants.H5_HOME_URL);
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        page.start();
        page.join();
        // Any exception on that looper-less thread is caught into failure and fails this check.
        assertNull(failure[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The three dialogs are shown once the main looper runs what the bridge calls posted.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void shareAppHandsTheLinkToWeChatFromEitherChoice() {
        HomeActivity home = start(1, VISITOR);
        for (int choice : new int[]{R.id.ll_share_friend, R.id.ll_share_zone}) {
            // Each round reopens the share dialog, which either choice closes.
            assertTrue(home.shareApp("音乐律动", "一起来玩", Constants.H5_HOME_URL));
            Dialog share = ShadowDialog.getLatestDialog();
            assertTrue(share.isShowing());
            share.findViewById(choice).performClick();
            assertFalse(share.isShowing());
        }
        // WeChat is not installed here: the SDK takes both requests and refuses them at its check of the WeChat app.
        assertEquals(2, ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().filter(l -> l.msg.startsWith("sendReq failed")).count());
    }

    @Test
    public void orientationSwitchesAndLandscapeIsFullScreen() {
        HomeActivity home = start(1, VISITOR);
        // switchToLandscape only sets the requested orientation; the test plays the resulting
        // configuration change with the land qualifier.
        assertTrue(home.switchToLandscape());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, home.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The activity handles the change itself, so the same instance survives it.
        assertSame(home, controller.get());
        // Landscape adds FLAG_FULLSCREEN, and portrait clears it again.
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        assertTrue(home.switchToPortrait());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, home.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(0, home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        assertFalse(home.isPad());
        // isPad follows the smallest-width qualifier: false without sw600dp, true with it.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        controller.configurationChange();
        assertTrue(controller.get().isPad());
    }

    @Test
    public void pageOpensAccountScreensAndBackGoesBackThenExitsOnASecondPress() {
        HomeActivity home = start(1, VISITOR);
        home.goLogin();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.goUserCenter();
        assertEquals(UserCenterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        ShadowWebView web = shadowOf(home.mWebView);
        // While the WebView has history, back goes back in the page; without history, the first
        // press only toasts and the second finishes the activity.
        web.setCanGoBack(true);
        home.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        // exitApp is not called: its System.exit(0) would end the test JVM.
    }

    @Test
    public void pageFileChooserGetsThePickedImageOrNullAndOnlyHomeLoadsInsideAndGetsPermissions() {
        HomeActivity home = start(1, VISITOR);
        WebViewClient client = shadowOf(home.mWebView).getWebViewClient();
        // Links under Constants.HOST_URL load in the WebView; a link elsewhere is overridden and
        // handed to a started activity as its data.
        assertFalse(client.shouldOverrideUrlLoading(home.mWebView, Constants.HOST_URL + "/h5/about.html"));
        assertTrue(client.shouldOverrideUrlLoading(home.mWebView, "http://example.com/"));
        assertEquals(Uri.parse("http://example.com/"), shadowOf(home).getNextStartedActivity().getData());
        WebChromeClient chrome = shadowOf(home.mWebView).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        Uri image = Uri.parse("content://media/external/images/media/1");
        // Both rounds open an image GET_CONTENT chooser; RESULT_OK sends the picked Uri back as a
        // one-element array and RESULT_CANCELED sends null.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            assertTrue(chrome.onShowFileChooser(home.mWebView, answers::add, null));
            ShadowActivity.IntentForResult chooser = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
            Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            assertEquals("image/*", pick.getType());
            shadowOf(home).receiveResult(chooser.intent, result, new Intent().setData(image));
        }
        assertArrayEquals(new Uri[]{image}, answers.get(0));
        assertNull(answers.get(1));

        String[] mic = {PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        for (String origin : new String[]{"http://localhost:8080", "http://localhost:9090", "http://example.com:8080"}) {
            String[][] granted = new String[1][];
            boolean[] denied = new boolean[1];
            chrome.onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return mic; }
                public void grant(String[] resources) { granted[0] = resources; }
                public void deny() { denied[0] = true; }
            });
            // Only an origin equal to Constants.HOST_URL is granted, and it gets the very array it
            // requested, since assertEquals compares arrays by reference; other ports and hosts
            // are denied.
            boolean home8080 = origin.equals(Constants.HOST_URL);
            assertEquals(home8080 ? mic : null, granted[0]);
            assertEquals(!home8080, denied[0]);
        }
    }
}

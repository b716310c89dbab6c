/*
 * Robolectric tests that drive presenters directly against TestServer, with one dynamic proxy
 * standing in for all ten view interfaces. Every view callback lands in calls, and lastCall and
 * awaitCall run the main looper until the wanted entry appears. Each test queues the server's
 * answer, triggers a presenter method, checks the path and form the server got, then checks which
 * callback fired and with what. setUp saves a registered user with token t1; tearDown stops the
 * server so the next test can take port 8080 again.
 */
package com.melterio.music.dance.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.melterio.music.dance.TestServer;
import com.melterio.music.dance.dto.BannerBean;
import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.dto.UpdateBean;
import com.melterio.music.dance.network.ConfigStorage;
import com.melterio.music.dance.view.iview.IBannerView;
import com.melterio.music.dance.view.iview.IBindView;
import com.melterio.music.dance.view.iview.IChangePhoneView;
import com.melterio.music.dance.view.iview.IForgetPsdView;
import com.melterio.music.dance.view.iview.ILoginView;
import com.melterio.music.dance.view.iview.IRegisterView;
import com.melterio.music.dance.view.iview.ISettingView;
import com.melterio.music.dance.view.iview.IUpdateView;
import com.melterio.music.dance.view.iview.IUploadView;
import com.melterio.music.dance.view.iview.IUserView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** The presenter calls that no tested screen makes, and how each reports back. */
@RunWith(RobolectricTestRunner.class)
public class PresenterTest {
    private TestServer server;
    /** Every view callback as its name and last argument. */
    private final List<Object[]> calls = new CopyOnWriteArrayList<>();
    /**
     * The handler returns null for every method, which suits only void or object returns; a view
     * method returning a primitive would throw when called.
     */
    private final Object view = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{
            IRegisterView.class, IForgetPsdView.class, IChangePhoneView.class, IBindView.class, ILoginView.class,
            ISettingView.class, IUploadView.class, IUserView.class, IBannerView.class, IUpdateView.class},
            (proxy, method, args) -> {
                // Only the last argument is kept, so a callback's earlier arguments cannot be
                // checked.
                calls.add(new Object[]{method.getName(), args == null ? null : args[args.length - 1]});
                return null;
            });

    @Before
    public void setUp() {
        server = new TestServer();
        // A registered user whose only field is token t1.
        ConfigStorage.getInstance().saveUserBean(JSON.parseObject("{userinfo:{token:'t1'}}", LoginBean.class));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Waits until at least count callbacks exist, then returns the newest.
     */
    private Object[] lastCall(int count) {
        TestServer.await(() -> calls.size() >= count);
        return calls.get(calls.size() - 1);
    }

    /**
     * Returns the first callback with this name, after waiting for one to appear.
     */
    private Object[] awaitCall(Object name) {
        TestServer.await(() -> calls.stream().anyMatch(call -> name.equals(call[0])));
        return calls.stream().filter(call -> name.equals(call[0])).findFirst().get();
    }

    private void checkVersion(int code, Object data, boolean showDialog, String toast) throws Exception {
        server.answer(code, "维护中", data);
        new UpdatePresenter((IUpdateView) view).checkVersion(showDialog);
        // Every check sends version=200, so a server version of 201 is newer and 200 is not.
        assertEquals("/api/version?version=200", server.take().getPath());
        // In the test below, each awaited toast differs from the one before it, so a stale toast
        // cannot satisfy the wait.
        if (toast != null) TestServer.await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void updateCheckOpensDialogOnlyForNewerVersionUnlessAsked() throws Exception {
        // 201 beats 200, so even with showDialog false the view is asked to show the dialog, with
        // the download URL.
        checkVersion(1, Map.of("android_version", 201, "android_download_url", "/download/app.apk"), false, null);
        assertEquals("/download/app.apk", ((UpdateBean) lastCall(1)[1]).getAndroid_download_url());
        // An equal version with no dialog asked for gives only the latest-version toast and no
        // callback.
        checkVersion(1, Map.of("android_version", 200), false, "当前版本为最新版本！");
        // A refusal, code 0, toasts the server's msg.
        checkVersion(0, null, true, "维护中");
        // No data at all is treated like an equal version.
        checkVersion(1, null, true, "当前版本为最新版本！");
        // When the dialog is asked for, an equal version still opens it; this is the second
        // callback.
        checkVersion(1, Map.of("android_version", 200), true, null);
        assertEquals("showUpdateDialog", lastCall(2)[0]);
        // So the three toast cases made no view callback at all.
        assertEquals(2, calls.size());
    }

    @Test
    public void settingSavesReachTheirOwnPaths() throws Exception {
        SettingPresenter presenter = new SettingPresenter((ISettingView) view);
        // The four saves differ only in path; save i sends sensitivity 10+i and amplitude 20+i.
        Runnable[] saves = {() -> presenter.setMicConfig(10, 20), () -> presenter.setMusicConfig(11, 21),
                () -> presenter.setAudioMicConfig(12, 22), () -> presenter.setAudioMusicConfig(13, 23)};
        String[] paths = {"mic", "music", "audio_mic", "audio_music"};
        for (int i = 0; i < 4; i++) {
            server.answer(1, "ok", null);
            saves[i].run();
            RecordedRequest request = server.take();
            assertEquals("/api/user_config/" + paths[i], request.getPath());
            // The token goes both as a header and as a form field.
            assertEquals("t1", request.getHeader("token"));
            assertEquals(Map.of("sensitivity", "" + (10 + i), "amplitude", "" + (20 + i), "token", "t1"),
                    TestServer.form(request));
            assertEquals("settingSuccess", lastCall(i + 1)[0]);
        }
    }

    @Test
    public void uploadReportsProgressUpToAHundred() throws Exception {
        File file = File.createTempFile("avatar", ".jpg");
        // 50000 bytes, so the first progress report must fall short of 100.
        Files.write(file.toPath(), new byte[50000]);
        server.answer(1, "ok", Map.of("url", "/uploads/x.jpg", "fullurl", "http://localhost:8080/uploads/x.jpg"));
        new UpLoadPresenter((IUploadView) view).uploadFile(file);
        assertEquals("/api/common/upload", server.take().getPath());
        awaitCall("uploadSuccess");
        List<Object> progress = calls.stream().filter(call -> "uploadProcess".equals(call[0])).map(call -> call[1])
                .collect(Collectors.toList());
        assertTrue((Integer) progress.get(0) < 100); // bytes written of the total, in percent
        assertEquals(100, progress.get(progress.size() - 1));
    }

    @Test
    public void replaceMobileAndOneKeyLoginReachTheirPaths() throws Exception {
        Map<String, Object> params = new HashMap<>(Map.of("mobile", "13900000009", "captcha", "1234"));
        server.answer(1, "ok", null);
        new ForgetPsdPresenter((IForgetPsdView) view).replaceMobile(params);
        RecordedRequest replace = server.take();
        assertEquals("/api/user/replacemobile", replace.getPath());
        // Unlike the one-key login below, this form holds no token although t1 is saved.
        assertEquals(Map.of("mobile", "13900000009", "captcha", "1234"), TestServer.form(replace));
        assertEquals("editPsdSuccess", lastCall(1)[0]);

        server.answer(1, "ok", Map.of("userinfo", Map.of("id", 3, "token", "t3")));
        new LoginPresenter((ILoginView) view).loginOneKey("access-1");
        RecordedRequest oneKey = server.take();
        assertEquals("/api/user/onekey", oneKey.getPath());
        // The saved token t1 is sent along with the access token, and the answer's t3 comes back
        // in loginSuccess.
        assertEquals(Map.of("accessToken", "access-1", "token", "t1"), TestServer.form(oneKey));
        Object[] call = lastCall(2);
        assertEquals("loginSuccess", call[0]);
        assertEquals("t3", ((LoginBean) call[1]).getUserinfo().getToken());
    }

    @Test
    public void bannersLoadAndFailuresReachTheView() throws Exception {
        BannerPresenter presenter = new BannerPresenter((IBannerView) view);
        // The second banner has only an id and a title; the list still parses and keeps its order.
        server.answer(1, "ok", List.of(Map.of("id", "b1", "title", "One", "image", "/i.png", "url", "/p"),
                Map.of("id", "b2", "title", "Two")));
        presenter.getBanner();
        assertEquals("/api/banner/list", server.take().getPath());
        Object[] call = lastCall(1);
        assertEquals("getBannerSuccess", call[0]);
        List<?> banners = (List<?>) call[1];
        assertEquals("Two", ((BannerBean) banners.get(1)).getTitle());

        server.answer(1, "ok", null);
        presenter.clickBanner("b1");
        RecordedRequest click = server.take();
        assertEquals("/api/banner/click", click.getPath());
        // The click sends the banner id and nothing else, not even the token.
        assertEquals(Map.of("id", "b1"), TestServer.form(click));

        // Queued raw, so the 500 carries no JSON body from answer.
        server.server.enqueue(new MockResponse().setResponseCode(500));
        presenter.getBanner();
        // An HTTP error reaches getBannerFail as a message holding the status code.
        assertEquals("服务器错误(500)", lastCall(2)[1]);
        assertEquals("getBannerFail", lastCall(2)[0]);

        server.shutdown();
        // With the server down the request cannot connect, and the network-failure message arrives
        // as the third callback.
        presenter.getBanner();
        assertEquals("网络连接失败，请检查网络", lastCall(3)[1]);
    }

    @Test
    public void refusalReachesEachFailCallbackOnce() throws Exception {
        File file = File.createTempFile("avatar", ".jpg");
        Map<String, Object> params = new HashMap<>(Map.of("mobile", "13800000001"));
        String[] fails = {"registerFail", "sendSmsFail", "editPsdFail", "changePhoneFail", "bindFail", "loginFail",
                "getSettingFail", "SettingFail", "uploadFail", "clearUserFail", "editUserFail", "getBannerFail"};
        Runnable[] jobs = { // one call per fail callback, in the order above
                () -> new RegisterPresenter((IRegisterView) view).register(params),
                () -> new SendSmsPresenter((IRegisterView) view).sendSMS(params, null),
                () -> new ForgetPsdPresenter((IForgetPsdView) view).forgetPassword(params),
                () -> new ChangePhonePresenter((IChangePhoneView) view).changePhone(params),
                () -> new BindPhonePresenter((IBindView) view).bindPhone(params),
                () -> new LoginPresenter((ILoginView) view).loginVisitor(params),
                () -> new SettingPresenter((ISettingView) view).getSetting(),
                () -> new SettingPresenter((ISettingView) view).setMusicConfig(1, 2),
                () -> new UpLoadPresenter((IUploadView) view).uploadFile(file),
                () -> new UserPresenter((IUserView) view).clearUser(),
                () -> new UserPresenter((IUserView) view).changeNickname("Ann"),
                () -> new BannerPresenter((IBannerView) view).getBanner(),
        };
        for (int i = 0; i < jobs.length; i++) {
            // Cleared for each job, so awaitCall sees only this job's callbacks.
            calls.clear();
            // Code 0 with msg no is a refusal; each fail callback must receive that msg.
            server.answer(0, "no", null);
            jobs[i].run();
            // Waits for the request, so each job is answered by its own queued reply.
            server.take();
            assertEquals("no", awaitCall(fails[i])[1]);
            // Pauses and drains the main looper again, so a late second fail callback would be
            // counted.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Upload progress reports are not failures and are dropped before counting.
            calls.removeIf(call -> "uploadProcess".equals(call[0]));
            // Exactly one callback must remain, the fail, so neither a success nor a second fail
            // fired.
            assertEquals(fails[i] + " once", 1, calls.size());
        }
    }
}

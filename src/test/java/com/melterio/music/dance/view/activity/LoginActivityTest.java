/*
 * Drives LoginActivity and BindPhoneActivity through password, SMS-code, WeChat and phone-binding
 * sign-ins against a TestServer. The tests check the form each screen posts, the toast shown on a
 * refusal, the user and token kept in ConfigStorage, and event type 7 as recorded by
 * MessageEvents. Each test queues the server's answer before the click that sends the request,
 * then takes the recorded request to check its path and fields. Every click idles the main looper,
 * and results that arrive later are waited for through TestServer.await. The WeChat test replays
 * the SDK's callback through WXEntryActivity, which forwards the code to LoginActivity as a new
 * intent.
 */
package com.melterio.music.dance.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.melterio.music.dance.R;
import com.melterio.music.dance.MessageEvents;
import com.melterio.music.dance.TestServer;
import com.melterio.music.dance.network.ConfigStorage;
import com.melterio.music.dance.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private TestServer server;
    /**
     * The Robolectric application, used to read the package name, build intents and see which
     * activities were started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MessageEvents events;

    @Before
    public void setUp() {
        server = new TestServer();
        events = new MessageEvents();
    }

    @After
    public void tearDown() throws Exception {
        events.stop();
        server.shutdown();
    }

    @Test
    public void passwordLoginStoresUserOrShowsRefusal() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.mEtPhone.setText("13800000001");
        login.mEtPsd.setText("wrong");
        // A code of 0 with a message is a refusal: the test expects that message as a toast, no
        // stored user and the screen still open.
        server.answer(0, "密码错误", null);
        click(login, R.id.tv_login);
        // post() also asserts the path, so this fails if the click sent anything other than a
        // password login.
        Map<String, String> form = post(server.take(), "/api/user/login");
        assertEquals("13800000001", form.get("mobile"));
        assertEquals("wrong", form.get("password"));
        // The reply is handled asynchronously, so the toast is awaited rather than asserted right
        // after the click.
        TestServer.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ConfigStorage.getInstance().getUser());
        assertFalse(login.isFinishing());

        login.mEtPsd.setText("secret");
        // user("pw-token") wraps a userinfo holding that token under data, the shape of a
        // successful login answer.
        server.answer(1, "ok", user("pw-token"));
        click(login, R.id.tv_login);
        assertEquals("secret", post(server.take(), "/api/user/login").get("password"));
        TestServer.await(login::isFinishing);
        assertEquals("pw-token", ConfigStorage.getInstance().getToken());
        assertTrue(events.types.contains(7));
    }

    @Test
    public void smsLoginSendsCodeThenLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Switching to SMS mode first makes the later login click post to mobilelogin with a
        // captcha instead of a password.
        click(login, R.id.tv_login_switch);
        login.mEtPhone.setText("13800000002");
        // Requests a code for the mobilelogin event and returns once the send button is disabled
        // by its countdown.
        sendsCode(login, login.mTvSend, "13800000002", "mobilelogin");

        login.mEtCode.setText("1234");
        server.answer(1, "ok", user("sms-token"));
        click(login, R.id.tv_login);
        Map<String, String> form = post(server.take(), "/api/user/mobilelogin");
        assertEquals("13800000002", form.get("mobile"));
        assertEquals("1234", form.get("captcha"));
        TestServer.await(login::isFinishing);
        assertEquals("sms-token", ConfigStorage.getInstance().getToken());
    }

    @Test
    public void weChatLoginStoresUserOrOpensBinding() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();

        // No account is bound to the unionid yet: the binding screen opens with it.
        weChatAnswers("c1", 0, null);
        // newIntent hands the forwarded callback to the LoginActivity that is already running, in
        // the way WXEntryActivity's intent reaches it.
        controller.newIntent(weChatCallback("c1"));
        // A one-element array lets the lambda keep the intent it found, because a lambda can only
        // capture effectively final locals.
        Intent[] bind = new Intent[1];
        // Polls until some activity has been started; getNextStartedActivity removes each intent
        // it returns, so the same intent is not seen twice.
        TestServer.await(() -> (bind[0] = shadowOf(app).getNextStartedActivity()) != null);
        checkWeChatRequests("c1");
        assertEquals(BindPhoneActivity.class.getName(), bind[0].getComponent().getClassName());
        assertEquals("U1", bind[0].getStringExtra("unionid"));
        assertEquals("Nick", bind[0].getStringExtra("nickname"));
        assertNull(ConfigStorage.getInstance().getUser());

        // The user backs out of binding and types a wrong password: only the refusal shows.
        controller.get().mEtPhone.setText("13800000001");
        controller.get().mEtPsd.setText("wrong");
        server.answer(0, "密码错误", null);
        click(controller.get(), R.id.tv_login);
        // The login request is taken only to remove it from the queue, so the second round of
        // checkWeChatRequests reads its own three requests in order.
        server.take();
        TestServer.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A null here shows that the refused password login did not open the binding screen again.
        assertNull(shadowOf(app).getNextStartedActivity());

        // This time wxlogin succeeds with a user, so the token is stored and LoginActivity
        // finishes without opening the binding screen.
        weChatAnswers("c2", 1, user("wx-token"));
        controller.newIntent(weChatCallback("c2"));
        TestServer.await(() -> "wx-token".equals(ConfigStorage.getInstance().getToken()));
        checkWeChatRequests("c2");
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void bindPhoneStoresUserAndClosesLogin() throws Exception {
        // LoginActivity is started first so the test can check that a successful bind also
        // finishes it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // These extras match what LoginActivity passes in the WeChat test, and they must come back
        // as wx_unionid and nickname in the registerwx form.
        Intent intent = new Intent(app, BindPhoneActivity.class).putExtra("unionid", "U1").putExtra("nickname", "Nick");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, intent).setup().get();
        bind.mEtPhone.setText("13800000003");
        sendsCode(bind, bind.mTvSend, "13800000003", "bindmobile");

        bind.mEtCode.setText("5678");
        server.answer(1, "ok", user("bind-token"));
        click(bind, R.id.tv_bind);
        Map<String, String> form = post(server.take(), "/api/user/registerwx");
        assertEquals("13800000003", form.get("mobile"));
        assertEquals("5678", form.get("captcha"));
        assertEquals("U1", form.get("wx_unionid"));
        assertEquals("Nick", form.get("nickname"));
        TestServer.await(bind::isFinishing);
        assertEquals("bind-token", ConfigStorage.getInstance().getToken());
        assertTrue(events.types.contains(7));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("请输入手机号", toastOnClick(login, R.id.tv_login));
        login.mEtPhone.setText("13800000004");
        assertEquals("请输入密码", toastOnClick(login, R.id.tv_login));
        // After the switch to SMS mode, the code field is the one checked in place of the
        // password.
        click(login, R.id.tv_login_switch);
        assertEquals("请输入验证码", toastOnClick(login, R.id.tv_login));
        // Clearing the phone shows that the send-code button checks the phone number too.
        login.mEtPhone.setText("");
        assertEquals("请输入手机号", toastOnClick(login, R.id.tv_send_code));

        // Built without extras: the refusals below happen before anything is sent.
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        assertEquals("请输入手机号", toastOnClick(bind, R.id.tv_send_code));
        bind.mEtPhone.setText("13800000004");
        assertEquals("请输入验证码", toastOnClick(bind, R.id.tv_bind));
        // No recorded requests proves that every refusal above was decided on the device.
        assertEquals(0, server.server.getRequestCount());
    }

    /**
     * Toasts are reset first so that a click showing no toast returns null rather than an earlier
     * message.
     */
    private static String toastOnClick(Activity activity, int id) {
        ShadowToast.reset();
        click(activity, id);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Idles after the click: ButterKnife's click debouncer is enabled again from the main looper. */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The send button asks for a code for the event, and its countdown starts when it is sent. */
    private void sendsCode(Activity activity, TextView send, String mobile, String event) throws Exception {
        // Queues a success for the sms/send request before the click that sends it.
        server.answer(1, "ok", null);
        click(activity, R.id.tv_send_code);
        Map<String, String> sms = post(server.take(), "/api/sms/send");
        assertEquals(mobile, sms.get("mobile"));
        assertEquals(event, sms.get("event"));
        // The countdown disables the button, so waiting for that is how the test knows the reply
        // was handled.
        TestServer.await(() -> !send.isEnabled());
    }

    /**
     * Asserts the request path, then returns its form body as a field map.
     */
    private static Map<String, String> post(RecordedRequest request, String path) {
        assertEquals(path, request.getPath());
        return TestServer.form(request);
    }

    /**
     * Builds the data part of a login answer: one userinfo entry with id, nickname, mobile and
     * token. Only the token is checked.
     */
    private static Map<String, Object> user(String token) {
        Map<String, Object> user = new HashMap<>();
        user.put("id", 1);
        user.put("nickname", "Nick");
        user.put("mobile", "13800000009");
        user.put("token", token);
        Map<String, Object> data = new HashMap<>();
        data.put("userinfo", user);
        return data;
    }

    /** WeChat's two look-ups, then the app server's answer to wxlogin. */
    private void weChatAnswers(String code, int loginCode, Object loginData) {
        // The access token includes the code, so checkWeChatRequests can confirm that the userinfo
        // call used the token from the same round, for example AT-c1 for code c1.
        server.server.enqueue(new MockResponse().setBody("{\"access_token\":\"AT-" + code + "\",\"openid\":\"O1\",\"unionid\":\"U1\"}"));
        server.server.enqueue(new MockResponse().setBody("{\"openid\":\"O1\",\"nickname\":\"Nick\",\"unionid\":\"U1\"}"));
        // With code 0 and null data, LoginActivity opens the binding screen. With code 1 and a
        // user, it stores the user.
        server.answer(loginCode, "未绑定", loginData);
    }

    /**
     * Takes the three requests in the order they were answered: token exchange, user info, then
     * wxlogin.
     */
    private void checkWeChatRequests(String code) throws Exception {
        String token = server.take().getPath();
        // The path is passed as the failure message, so a mismatch shows the actual request.
        assertTrue(token, token.startsWith("/sns/oauth2/access_token?") && token.contains("code=" + code));
        String info = server.take().getPath();
        assertTrue(info, info.startsWith("/sns/userinfo?") && info.contains("access_token=AT-" + code));
        // wxlogin must carry the unionid returned by the two look-ups.
        assertEquals("U1", post(server.take(), "/api/user/wxlogin").get("wx_unionid"));
    }

    /**
     * WeChat's answer to a login request, sent the way the SDK's own channel sends it to
     * PACKAGE.wxapi.WXEntryActivity; returns what WXEntryActivity starts with it.
     */
    private Intent weChatCallback(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.launchMode = 1; // a plain startActivity rather than a PendingIntent
        // send() returns true once it has started the intent, and the shadow application then
        // holds that intent as the next started activity.
        assertTrue(MMessageActV2.send(app, args));
        Intent fromWeChat = shadowOf(app).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        // WXEntryActivity finishes itself right after forwarding the response.
        assertTrue(entry.isFinishing());
        Intent toLogin = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // Only the auth code is forwarded. LoginActivity does the token exchange itself.
        assertEquals(code, toLogin.getStringExtra("code"));
        return toLogin;
    }
}

/*
 * Drives the forgotten-password, change-password and change-phone screens under Robolectric
 * against a TestServer. Each test acts as the user by typing into fields and clicking views, then
 * checks the forms posted, the toasts shown and the user stored in ConfigStorage. Each test gets
 * its own TestServer from setUp; a reply is queued with answer before the click that sends a
 * request, and take then returns that request for inspection. click and toast both drain the main
 * looper, so work a click posts has run before the test looks. Tests needing a logged-in user call
 * storeUser before starting the screen.
 */
package com.melterio.music.dance.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melterio.music.dance.MessageEvents;
import com.melterio.music.dance.R;
import com.melterio.music.dance.TestServer;
import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.network.ConfigStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

/** ForgetPsdActivity and ChangePhoneActivity against the server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private TestServer server;

    @Before
    public void setUp() {
        server = new TestServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Stores a logged-in user with mobile 13800000001 and token t1; the screens read these, so the
     * tests expect that mobile prefilled or posted and t1 as the token in ChangePhoneActivity's
     * forms.
     */
    private static void storeUser() {
        ConfigStorage.getInstance().saveUserBean(JSON.parseObject("{userinfo:{mobile:'13800000001',token:'t1'}}", LoginBean.class));
    }

    /**
     * Passes the type extra that selects the screen's mode and runs the activity to resumed: for
     * ForgetPsdActivity, type 0 leaves the phone field editable, while type 1 fills it from the
     * stored user and disables it.
     */
    private static <T extends Activity> T start(Class<T> screen, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", type);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** ChangePhoneActivity drops taps within 500 ms of the last one (Utils.isFastClick). */
    private static void click(Activity activity, int id) throws InterruptedException {
        // 600 ms rather than 500 leaves a margin, so back-to-back calls to this helper each count
        // as a tap.
        Thread.sleep(600);
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main thread, such as toasts and view updates, before
        // returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void type(Activity activity, int id, String text) {
        field(activity, id).setText(text);
    }

    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void forgotPasswordSendsCodeThenResets() throws Exception {
        ForgetPsdActivity activity = start(ForgetPsdActivity.class, 0);
        ViewGroup titleBar = activity.findViewById(R.id.titleBar);
        // The title text is read from the title bar's second child, so this check depends on that
        // child order.
        assertEquals("忘记密码", ((TextView) titleBar.getChildAt(1)).getText().toString());
        assertTrue(field(activity, R.id.register_phone).isEnabled());

        type(activity, R.id.register_phone, "13800000002");
        server.answer(1, "ok", null);
        click(activity, R.id.tv_send_code);
        Map<String, String> sms = TestServer.form(server.take());
        assertEquals("resetpwd", sms.get("event"));
        assertEquals("13800000002", sms.get("mobile"));
        // The test never types captcha_output, so the screen must fill it in itself.
        assertFalse(sms.get("captcha_output").isEmpty());

        type(activity, R.id.register_code, "4321");
        type(activity, R.id.et_login_psd, "newpw");
        type(activity, R.id.et_login_psd_again, "newpw");
        server.answer(1, "ok", null);
        click(activity, R.id.tv_complete);
        RecordedRequest reset = server.take();
        assertEquals("/api/user/resetpwd", reset.getPath());
        // Map.of equality demands exactly these three fields, so any extra field in the reset form
        // fails the test.
        assertEquals(Map.of("mobile", "13800000002", "newpassword", "newpw", "captcha", "4321"), TestServer.form(reset));
        // The screen finishes after the reply arrives, so the test polls instead of asserting at
        // once.
        TestServer.await(activity::isFinishing);
    }

    @Test
    public void changePasswordUsesStoredMobileRefusesMismatchAndTogglesMasking() throws Exception {
        storeUser();
        ForgetPsdActivity activity = start(ForgetPsdActivity.class, 1);
        assertEquals("13800000001", field(activity, R.id.register_phone).getText().toString());
        assertFalse(field(activity, R.id.register_phone).isEnabled());

        type(activity, R.id.register_code, "4321");
        type(activity, R.id.et_login_psd, "one");
        type(activity, R.id.et_login_psd_again, "two");
        click(activity, R.id.tv_complete);
        assertEquals("两次密码不一致", toast());
        // The mismatch is caught before sending: the server has recorded no request at all.
        assertEquals(0, server.server.getRequestCount());

        EditText psd = field(activity, R.id.et_login_psd);
        // Each tap flips its field between shown and masked text, and the second tap shows the
        // toggle goes back; the second password field has its own toggle.
        click(activity, R.id.tv_login_psd_visibility);
        assertSame(HideReturnsTransformationMethod.getInstance(), psd.getTransformationMethod());
        click(activity, R.id.tv_login_psd_visibility);
        assertSame(PasswordTransformationMethod.getInstance(), psd.getTransformationMethod());
        click(activity, R.id.tv_login_psd_visibility_again);
        assertSame(HideReturnsTransformationMethod.getInstance(), field(activity, R.id.et_login_psd_again).getTransformationMethod());
    }

    @Test
    public void changePhoneSendsBothCodesAndStoresNewMobile() throws Exception {
        storeUser();
        ChangePhoneActivity activity = start(ChangePhoneActivity.class, 0);
        TextView send = activity.findViewById(R.id.tv_send_code);
        TextView send2 = activity.findViewById(R.id.tv_send_code2);

        server.answer(1, "ok", null);
        click(activity, R.id.tv_send_code);
        // The first code goes to the stored mobile with event changemobile and token t1; once it
        // is sent, the first button is disabled while the second is enabled.
        assertEquals(Map.of("mobile", "13800000001", "event", "changemobile", "token", "t1"), TestServer.form(server.take()));
        TestServer.await(() -> !send.isEnabled());
        assertTrue(send2.isEnabled());

        // The trailing space is typed on purpose: the number in the request comes out trimmed.
        type(activity, R.id.change_phone2, "13900000009 ");
        server.answer(1, "ok", null);
        click(activity, R.id.tv_send_code2);
        assertEquals(Map.of("mobile", "13900000009", "event", "changenewmobile", "token", "t1"), TestServer.form(server.take()));
        TestServer.await(() -> !send2.isEnabled());

        // Created before the finish click so it collects the events posted from here on; stop
        // returns them, which must be just 17.
        MessageEvents events = new MessageEvents();
        type(activity, R.id.change_code, "1111");
        type(activity, R.id.change_code2, "2222");
        server.answer(1, "ok", null);
        click(activity, R.id.finish);
        RecordedRequest change = server.take();
        assertEquals("/api/user/changemobile", change.getPath());
        // The change form pairs the new number with the second code and the old number with the
        // first code.
        assertEquals(Map.of("mobile", "13900000009", "captcha", "2222", "oldmobile", "13800000001",
                "oldcaptcha", "1111", "token", "t1"), TestServer.form(change));
        TestServer.await(activity::isFinishing);
        assertEquals(List.of(17), events.stop());
        // Success replaces the stored user's mobile with the new number and keeps the login.
        assertEquals("13900000009", ConfigStorage.getInstance().getUser().getMobile());
        assertTrue(ConfigStorage.getInstance().isLogin());
    }

    @Test
    public void changePhoneShowsRefusals() throws Exception {
        storeUser();
        ChangePhoneActivity activity = start(ChangePhoneActivity.class, 0);
        // With the new number still empty, finish is refused with a toast.
        click(activity, R.id.finish);
        assertEquals("请输入手机号", toast());

        type(activity, R.id.change_phone2, "13900000009");
        type(activity, R.id.change_code, "1111");
        type(activity, R.id.change_code2, "2222");
        // A code-0 reply carries the refusal message, which the screen shows as a toast while
        // staying open and keeping the old mobile.
        server.answer(0, "验证码错误", null);
        click(activity, R.id.finish);
        // Waits for the change request to arrive before polling for the toast its reply causes.
        server.take();
        TestServer.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertEquals("13800000001", ConfigStorage.getInstance().getUser().getMobile());
    }
}

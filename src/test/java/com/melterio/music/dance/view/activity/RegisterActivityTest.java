/*
 * Exercises RegisterActivity in five areas: the SMS code request with its captcha fields, a
 * registration that stores the user and token, refusal of incomplete forms before any request,
 * avatar choice through album, crop and upload, and the agreement links. A fresh activity is built
 * before each test against a new TestServer. Clicks idle the main looper, and toast() idles again
 * before reading the latest toast. Each server answer is queued before the click that triggers its
 * request.
 */
package com.melterio.music.dance.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.melterio.music.dance.MessageEvents;
import com.melterio.music.dance.R;
import com.melterio.music.dance.TestServer;
import com.melterio.music.dance.network.ConfigStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private TestServer server;
    private RegisterActivity activity;

    @Before
    public void setUp() {
        server = new TestServer();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idles first so that a toast posted to the main looper is shown before it is read.
     */
    private String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Fills every field with valid values except the second password. "secret" makes the two
     * passwords match.
     */
    private void fill(String psd2) {
        type(R.id.register_name, "Ann");
        type(R.id.register_phone, "13800000001");
        type(R.id.register_code, "1234");
        type(R.id.et_login_psd, "secret");
        type(R.id.et_login_psd_again, psd2);
    }

    @Test
    public void captchaPassesThenSmsCodeIsRequested() throws Exception {
        type(R.id.register_phone, "13800000001");
        server.answer(1, "ok", null);
        click(R.id.tv_send_code);

        RecordedRequest request = server.take();
        assertEquals("/api/sms/send", request.getPath());
        Map<String, String> form = TestServer.form(request);
        assertEquals("13800000001", form.get("mobile"));
        assertEquals("register", form.get("event"));
        // The captcha step must fill all four fields with non-empty values; their contents are not
        // checked.
        for (String key : new String[]{"lot_number", "pass_token", "gen_time", "captcha_output"}) {
            assertFalse(key, form.get(key).isEmpty());
        }
        TestServer.await(() -> !activity.findViewById(R.id.tv_send_code).isEnabled());
        assertEquals("验证码已发送，请注意查收", toast());
    }

    @Test
    public void registerStoresUserAndCloses() throws Exception {
        MessageEvents events = new MessageEvents();
        // Ticks the agreement box. Without it, registration is refused, as the next test shows.
        click(R.id.iv_check);
        fill("secret");
        server.answer(1, "ok", Map.of("userinfo", Map.of("id", 5, "mobile", "13800000001", "token", "t5")));
        click(R.id.tv_register);

        RecordedRequest request = server.take();
        assertEquals("/api/user/register", request.getPath());
        // The exact map shows the form holds only these four fields, with no avatar because none
        // was uploaded.
        assertEquals(Map.of("mobile", "13800000001", "password", "secret", "nickname", "Ann", "code", "1234"),
                TestServer.form(request));
        TestServer.await(activity::isFinishing);
        // stop() returns the recorded event types in order: 6 and then 7.
        assertEquals(List.of(6, 7), events.stop());
        assertTrue(ConfigStorage.getInstance().isRegister());
        assertEquals("t5", ConfigStorage.getInstance().getToken());
    }

    @Test
    public void registerRefusesIncompleteForms() {
        fill("secret");
        click(R.id.tv_register);
        // The agreement is unchecked, so this is the first refusal even though the form is
        // complete.
        assertEquals("请阅读并同意《隐私政策》及《用户协议》", toast());

        click(R.id.iv_check);
        // A lone space is refused as a missing code, so whitespace-only input counts as empty.
        type(R.id.register_code, " ");
        click(R.id.tv_register);
        assertEquals("请输入验证码", toast());

        // Refilling restores the code, leaving only the mismatched second password to refuse.
        fill("other");
        click(R.id.tv_register);
        assertEquals("两次密码不一致", toast());
        assertEquals(0, server.server.getRequestCount());
    }

    @Test
    public void albumPictureIsCroppedUploadedAndSentWithRegister() throws Exception {
        click(R.id.iv_avatar);
        // The avatar dialog's album option starts the picker for request code 10002.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAlbum).performClick();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult album = shadow.getNextStartedActivityForResult();
        assertEquals(10002, album.requestCode);

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picked picture starts the crop on that same uri with request code 10001.
        shadow.receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(10001, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // the crop app writes the picture into the cache file behind EXTRA_OUTPUT
        File cache = new File(activity.getExternalCacheDir(), output.getLastPathSegment());
        Files.write(cache.toPath(), "jpeg-bytes".getBytes());
        String fullurl = server.server.url("/uploads/a.jpg").toString();
        // The upload reply is queued first. It is followed by a 404 for Glide's fetch of the
        // picture, so the avatar load gets an answer but no image.
        server.answer(1, "ok", Map.of("url", "/uploads/a.jpg", "fullurl", fullurl));
        server.server.enqueue(new MockResponse().setResponseCode(404));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        RecordedRequest upload = server.take();
        assertEquals("/api/common/upload", upload.getPath());
        assertTrue(upload.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = upload.getBody().readUtf8();
        assertTrue(body.contains("name=\"file\"") && body.contains("jpeg-bytes"));
        // Glide fetches the uploaded picture for the avatar view
        TestServer.await(() -> server.server.getRequestCount() == 2);
        assertEquals("/uploads/a.jpg", server.take().getPath());
        // The cropped cache file is deleted once it has been uploaded.
        assertFalse(cache.exists());

        click(R.id.iv_check);
        fill("secret");
        // A refusal is enough here: only the avatar field of the register form is checked.
        server.answer(0, "exists", null);
        click(R.id.tv_register);
        assertEquals(fullurl, TestServer.form(server.take()).get("avatar"));
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        click(R.id.tv_xieyi1);
        click(R.id.tv_xieyi2);
        for (String page : new String[]{"userAgreement", "privacyAgreement"}) { // the latest first
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            // Each link opens WebViewActivity with its page under the same H5 base.
            assertEquals("http://localhost:8080/index/h5/" + page, intent.getStringExtra("url"));
        }
    }
}

/*
 * Exercises UserCenterActivity for a registered user and for a visitor: nickname editing, avatar
 * album-crop-upload, logout, account deletion, and the rows that open the phone, password and
 * register screens. Before building the activity, open() stores a user or a visitor bean in
 * ConfigStorage, since the screen shows that stored data. Every server answer is queued before the
 * action that sends its request. The test then checks the posted form, the stored user and event
 * type 7 as recorded by MessageEvents. Some steps post events straight to EventBus to act as other
 * screens, and check that the open activity refreshes its views.
 */
package com.melterio.music.dance.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.melterio.music.dance.R;
import com.melterio.music.dance.MessageEvents;
import com.melterio.music.dance.TestServer;
import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.dto.MessageEvent;
import com.melterio.music.dance.network.ConfigStorage;

import org.greenrobot.eventbus.EventBus;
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
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    private TestServer server;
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

    /**
     * A registered user is saved with a mobile and a visitor with a null one. Both get nickname 老王
     * and token t1, which the posted forms must carry.
     */
    private UserCenterActivity open(boolean register) {
        LoginBean bean = new LoginBean();
        bean.setUserinfo(new LoginBean.UserBean());
        bean.getUserinfo().setNickname("老王");
        bean.getUserinfo().setMobile(register ? "13800000000" : null);
        bean.getUserinfo().setToken("t1");
        if (register) ConfigStorage.getInstance().saveUserBean(bean);
        else ConfigStorage.getInstance().saveVisitorBean(bean);
        return Robolectric.buildActivity(UserCenterActivity.class).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Types into the latest dialog's name field and confirms it, then idles so the confirm's work
     * is queued.
     */
    private static void saveName(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.user_name)).setText(name);
        dialog.findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nicknameChangeKeepsVisitorAndPostsUser() throws Exception {
        UserCenterActivity activity = open(false);
        click(activity, R.id.ll_nickname);
        // The dialog opens with the stored nickname already filled in.
        assertEquals("老王", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.user_name)).getText().toString());
        server.answer(1, "ok", null);
        saveName("小李");
        // getUser() also returns the saved visitor, so the new name is read back from the
        // visitor's stored bean.
        TestServer.await(() -> "小李".equals(ConfigStorage.getInstance().getUser().getNickname()));

        RecordedRequest request = server.take();
        assertEquals("/api/user/nickname", request.getPath());
        Map<String, String> form = TestServer.form(request);
        assertEquals("小李", form.get("nickname"));
        assertEquals("t1", form.get("token"));
        // Renaming must keep a visitor as a visitor.
        assertFalse(ConfigStorage.getInstance().isRegister());
        assertEquals("小李", activity.mTvNickname.getText().toString());
        assertTrue(events.types.contains(7));
    }

    @Test
    public void albumCropUploadChangesAvatar() throws Exception {
        UserCenterActivity activity = open(true);
        ShadowActivity shadow = shadowOf(activity);
        click(activity, R.id.iv_avatar);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAlbum).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(10002, pick.requestCode);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(10001, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());

        // The crop app writes the cropped picture to the file behind the uri it was given.
        Uri save = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The cropped file is the external-cache file named by the last segment of the
        // EXTRA_OUTPUT uri.
        try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalCacheDir(), save.getLastPathSegment()))) {
            out.write(new byte[]{1, 2, 3});
        }
        String fullurl = server.server.url("/uploads/a.jpg").toString();
        Map<String, String> upload = new HashMap<>();
        upload.put("url", "/uploads/a.jpg");
        upload.put("fullurl", fullurl);
        // Two answers are queued in request order: the upload reply with its fullurl, then the
        // reply to the avatar change.
        server.answer(1, "ok", upload);
        server.answer(1, "ok", null);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        TestServer.await(() -> fullurl.equals(ConfigStorage.getInstance().getUser().getAvatar()));

        assertEquals("/api/common/upload", server.take().getPath());
        RecordedRequest change = server.take();
        assertEquals("/api/user/avatar", change.getPath());
        // The avatar change posts the fullurl from the upload reply, not its relative url.
        assertEquals(fullurl, TestServer.form(change).get("avatar"));
        assertTrue(ConfigStorage.getInstance().isRegister());
        assertTrue(events.types.contains(7));
    }

    @Test
    public void logoutClearsUserAndCloses() throws Exception {
        UserCenterActivity activity = open(true);
        server.answer(1, "ok", null);
        click(activity, R.id.tv_logout);

        RecordedRequest request = server.take();
        assertEquals("/api/user/logout", request.getPath());
        // The logout form carries the stored token t1.
        assertEquals("t1", TestServer.form(request).get("token"));
        assertNull(ConfigStorage.getInstance().getUser());
        assertTrue(events.types.contains(7));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmedDeleteClearsAccountAndCloses() throws Exception {
        UserCenterActivity activity = open(true);
        // Deletion asks for confirmation first, so the answer is queued before the dialog's
        // confirm is clicked.
        click(activity, R.id.tv_delete);
        server.answer(1, "ok", null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The confirm click is not followed by an idle, so finishing is awaited.
        TestServer.await(activity::isFinishing);

        assertEquals("/api/user/clear", server.take().getPath());
        assertNull(ConfigStorage.getInstance().getUser());
        assertTrue(events.types.contains(7));
    }

    @Test
    public void emptyNameAndServerRefusalAreShown() throws Exception {
        UserCenterActivity activity = open(true);
        click(activity, R.id.ll_nickname);
        // An empty name is refused with a toast before any request.
        saveName("");
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

        server.answer(0, "昵称已被使用", null);
        saveName("小李");
        TestServer.await(() -> "昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
        // After the server refuses, the stored nickname stays 老王 and no type 7 event is recorded.
        assertEquals("老王", ConfigStorage.getInstance().getUser().getNickname());
        assertFalse(events.types.contains(7));
    }

    @Test
    public void phoneAndPasswordRowsLeadToTheirScreens() {
        UserCenterActivity activity = open(true);
        click(activity, R.id.ll_phone);
        assertEquals(ChangePhoneActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.tv_change_psd);
        Intent psd = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForgetPsdActivity.class.getName(), psd.getComponent().getClassName());
        // The password row opens ForgetPsdActivity with type 1 for a registered user.
        assertEquals(1, psd.getIntExtra("type", 0));

        // Acts as ChangePhoneActivity: it stores a new mobile and posts type 17. The assertion
        // right after post() shows the view is updated during delivery, with no idle needed.
        LoginBean bean = new LoginBean();
        bean.setUserinfo(ConfigStorage.getInstance().getUser());
        bean.getUserinfo().setMobile("13900000000");
        ConfigStorage.getInstance().saveUserBean(bean);
        EventBus.getDefault().post(new MessageEvent(17));
        assertEquals("13900000000", activity.mTvMobile.getText().toString());

        // A second activity for a visitor. bean still holds the mobile 13900000000 set above.
        UserCenterActivity visitor = open(false);
        click(visitor, R.id.tv_change_psd);
        Intent register = shadowOf(visitor).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        // For a visitor, the password row opens RegisterActivity with isFormVisitor set instead of
        // the password screen.
        assertTrue(register.getBooleanExtra("isFormVisitor", false));
        // RegisterActivity stores the registered user and posts 6 and 7.
        bean.getUserinfo().setNickname("小李");
        ConfigStorage.getInstance().saveUserBean(bean);
        EventBus.getDefault().post(new MessageEvent(7));
        // After type 7, the visitor's screen shows the stored user's nickname and mobile.
        assertEquals("小李", visitor.mTvNickname.getText().toString());
        assertEquals("13900000000", visitor.mTvMobile.getText().toString());
    }
}

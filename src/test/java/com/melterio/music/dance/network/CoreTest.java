/*
 * Robolectric tests of shared app pieces: ConfigStorage's login states, HttpsUtil's common POST
 * parameter map, XPermissions routing permission answers by request code, and FileRequestBody's
 * progress reports. Each test calls the code directly, with no server. bean builds a LoginBean
 * whose user has the nickname Ann and the given token.
 */
package com.melterio.music.dance.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.melterio.music.dance.dto.LoginBean;
import com.melterio.music.dance.network.networkframe.bean.FileRequestBody;
import com.melterio.music.dance.network.networkframe.net.HttpsUtil;
import com.melterio.music.dance.utils.XPermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

/** The lead's storage, request map, permission and upload-progress pieces. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private static LoginBean bean(String token) {
        LoginBean.UserBean user = new LoginBean.UserBean();
        user.setNickname("Ann");
        user.setToken(token);
        LoginBean bean = new LoginBean();
        bean.setUserinfo(user);
        return bean;
    }

    @Test
    public void storageTellsVisitorRegisteredAndCleared() {
        ConfigStorage storage = ConfigStorage.getInstance();
        // Expects no saved user when the test starts.
        assertFalse(storage.isLogin());
        storage.saveVisitorBean(bean("v1"));
        assertTrue(storage.isLogin());
        // A visitor counts as logged in but not as registered.
        assertFalse(storage.isRegister());
        assertEquals("Ann", storage.getUser().getNickname());

        storage.saveUserBean(bean("r1"));
        assertTrue(storage.isRegister());
        // Saving a registered user replaces the visitor's token, so v1 becomes r1.
        assertEquals("r1", storage.getToken());

        storage.clearUser();
        assertFalse(storage.isLogin());
        assertFalse(storage.isRegister());
        assertNull(storage.getUser());
    }

    @Test
    public void commonRequestCarriesTokenOnlyWhenLoggedIn() {
        Map<String, Object> anonymous = HttpsUtil.getCommonPostRequest();
        assertTrue(anonymous.isEmpty());
        // Changing the first map must not reach the next one. The second call is expected to hold
        // only the token, which shows that each call builds a fresh map.
        anonymous.put("mobile", "1");
        ConfigStorage.getInstance().saveVisitorBean(bean("v1"));
        assertEquals(Map.of("token", "v1"), HttpsUtil.getCommonPostRequest());
    }

    @Test
    public void permissionAnswerReachesTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] camera = {Manifest.permission.CAMERA};
        List<String> heard = new ArrayList<>();
        XPermissions.OnPermissionListener listener = new XPermissions.OnPermissionListener() {
            @Override
            public void onPermissionGranted() {
                heard.add("granted");
            }

            @Override
            public void onPermissionDenied() {
                heard.add("denied");
            }
        };
        XPermissions permissions = XPermissions.getInstance();
        permissions.requestPermissions(activity, 101, camera, listener);
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Code 7 was never requested, so its grant must not reach the listener; only code 101's
        // denial is heard.
        permissions.onRequestPermissionsResult(7, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        permissions.onRequestPermissionsResult(101, camera, new int[]{PackageManager.PERMISSION_DENIED});
        // A second request, with code 102, and its grant add the expected granted.
        permissions.requestPermissions(activity, 102, camera, listener);
        permissions.onRequestPermissionsResult(102, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("denied", "granted"), heard);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission already held, the listener hears a grant at once, without any result
        // callback.
        permissions.requestPermissions(activity, 103, camera, listener);
        assertEquals(List.of("denied", "granted", "granted"), heard);
        assertTrue(permissions.checkPermissions(activity, camera));
    }

    @Test
    public void fileBodyReportsBytesWrittenOfTotal() throws Exception {
        List<long[]> progress = new ArrayList<>();
        // A 20000-byte body of zeros; only its length matters.
        RequestBody file = RequestBody.create(MediaType.parse("image/jpeg"), new byte[20000]);
        FileRequestBody body = new FileRequestBody(file, (written, total) -> progress.add(new long[]{written, total}));
        Buffer sink = new Buffer();
        body.writeTo(sink);
        assertEquals(20000, sink.size());
        long last = 0;
        for (long[] step : progress) {
            // Written bytes must rise on every report, each against the 20000 total, and the last
            // report must reach 20000.
            assertTrue(step[0] > last);
            assertEquals(20000, step[1]);
            last = step[0];
        }
        assertEquals(20000, last);
    }
}

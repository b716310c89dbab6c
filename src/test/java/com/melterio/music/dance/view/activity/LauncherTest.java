/*
 * Checks that the app's launcher entry resolves to HomeActivity, and that starting HomeActivity
 * loads the H5 home page into its WebView with a JavaScript interface registered as MusicBridge. A
 * TestServer is created before the test and shut down after it.
 */
package com.melterio.music.dance.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import com.melterio.music.dance.TestServer;
import com.melterio.music.dance.network.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private TestServer server;

    @Before
    public void setUp() {
        server = new TestServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void launcherStartsHomeWithBridgeAndPage() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Only the first match of the launcher query is checked, so HomeActivity must be the first
        // activity that answers the launcher intent.
        assertEquals(HomeActivity.class.getName(), found.get(0).activityInfo.name);

        // The answer is queued before setup() because setup() runs the whole start-up lifecycle in
        // one call, so any request made while the activity starts already has a reply waiting.
        server.answer(1, "ok", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertNotNull(home.mWebView);
        assertEquals(Constants.H5_HOME_URL, shadowOf(home.mWebView).getLastLoadedUrl());
        assertNotNull(shadowOf(home.mWebView).getJavascriptInterface("MusicBridge"));
    }
}

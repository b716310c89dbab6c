/*
 * Stand-in for the phone: runs the app on Robolectric against the server stand-in. It finds the
 * launcher activity through the manifest, starts it, lets it log a visitor in, does the WebView's
 * part (the page finished loading) and prints what the page received and the bridge readings.
 * Run by stubs/start.sh, not by `mvn test`.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melterio.music.dance.network.ConfigStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class PhoneRun {
    @Test
    public void run() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        System.out.println("launcher: " + launcher.activityInfo.name);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();

        // The visitor login answers on the io thread and is delivered on the main looper.
        long end = System.currentTimeMillis() + 15000;
        while (!ConfigStorage.getInstance().isLogin() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        WebView webView = (WebView) activity.findViewById(com.melterio.music.dance.R.id.webView);
        ShadowWebView page = shadowOf(webView);
        System.out.println("page loaded: " + page.getLastLoadedUrl());
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("page received: " + page.getLastEvaluatedJavascript());

        Object bridge = page.getJavascriptInterface("MusicBridge");
        for (String name : new String[]{"getDb", "getDbL", "getDbR", "getFft", "getWaveform", "isPad", "getUser_2"}) {
            Method method = bridge.getClass().getMethod(name);
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                System.out.println("MusicBridge." + name + "() = " + method.invoke(bridge));
            }
        }
    }
}

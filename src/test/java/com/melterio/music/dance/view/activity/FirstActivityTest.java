/*
 * Checks FirstActivity's sound meter under Robolectric: starting it must request just RECORD_AUDIO
 * with code 100, a denial finishes the screen, and a grant starts recording whose level moves the
 * DecibelGaugeView needle. The granted test fills every ShadowAudioRecord read with the static
 * tone value and changes tone from the test thread. It then polls the gauge's private currentDb
 * until the needle shows the level that tone gives, including after pausing and resuming the
 * activity's analyzer.
 */
package com.melterio.music.dance.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.melterio.music.dance.R;
import com.melterio.music.dance.service.AudioAnalyzer;
import com.melterio.music.dance.view.widgets.DecibelGaugeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {
    /**
     * The array the activity requests, and the one passed back to it in its permission results.
     */
    private static final String[] MIC = {Manifest.permission.RECORD_AUDIO};

    /**
     * Runs the activity to resumed and checks that doing so requested the mic with code 100, the
     * code the tests answer with.
     */
    private static FirstActivity askedActivity(ActivityController<FirstActivity> controller) {
        FirstActivity activity = controller.setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(MIC, request.requestedPermissions);
        return activity;
    }

    @Test
    public void deniedMicrophoneClosesTheMeter() {
        FirstActivity activity = askedActivity(Robolectric.buildActivity(FirstActivity.class));
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(100, MIC, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }

    /**
     * volatile because the recording thread reads it while the test thread changes it.
     */
    private static volatile short tone;

    /**
     * Polls for up to 10 s, each round advancing the main looper by 200 ms so the gauge's posted
     * updates run, until currentDb equals db exactly; if it never does, the final assert reports
     * the last value seen.
     */
    private static void awaitNeedle(DecibelGaugeView gauge, float db) throws Exception {
        Field currentDb = DecibelGaugeView.class.getDeclaredField("currentDb");
        currentDb.setAccessible(true);
        long end = System.currentTimeMillis() + 10000;
        while (currentDb.getFloat(gauge) != db && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(db, currentDb.getFloat(gauge), 0f);
    }

    @Test
    public void grantedMicrophoneMovesTheNeedleToTheLevel() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    // The sleep keeps the reading loop from spinning; an interrupt ends the read
                    // with 0 samples instead of filling the buffer.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                // Every sample equals tone, so the RMS is tone itself.
                Arrays.fill(data, offset, offset + size, tone);
                return size;
            }
        });
        // the needle's animations end on their first frame, so none is left running at destroy
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
        ActivityController<FirstActivity> controller = Robolectric.buildActivity(FirstActivity.class);
        FirstActivity activity = askedActivity(controller);
        activity.onRequestPermissionsResult(100, MIC, new int[]{PackageManager.PERMISSION_GRANTED});
        DecibelGaugeView gauge = activity.findViewById(R.id.decibel_view);

        tone = 1000; // 20 * log10(1000) * 1.1 = 66 dB
        awaitNeedle(gauge, 66);
        tone = 100; // 20 * log10(100) * 1.1 = 44 dB
        awaitNeedle(gauge, 44);
        // Paused and resumed, the mic follows the tone again.
        AudioAnalyzer analyzer = ReflectionHelpers.getField(activity, "analyzer");
        // The 50 ms pause lets reads stop before tone changes, so the needle going from 44 back to
        // 66 shows that resume restarted them.
        analyzer.pause();
        Thread.sleep(50);
        tone = 1000;
        analyzer.resume();
        awaitNeedle(gauge, 66);
        controller.destroy();
    }
}

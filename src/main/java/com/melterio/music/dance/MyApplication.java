/*
 * Keeps the one Application instance and the most recently created or resumed activity in static
 * fields, so code without a Context of its own can reach both. onCreate stores the instance first
 * and then registers lifecycle callbacks. Only onActivityCreated and onActivityResumed change the
 * stored activity; the other callbacks do nothing.
 */
package com.melterio.music.dance;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Gives the helpers a context and keeps the activity in front for the loading dialog.
 */
public class MyApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null if it is called before the application has been
     * created.
     */
    private static MyApplication mInstance;
    /**
     * Weak, so a stored activity can still be garbage collected. It starts empty, so
     * getTopActivity returns null until the first activity is created.
     */
    private static WeakReference<Activity> mTopActivity = new WeakReference<>(null);

    public static MyApplication getInstance() {
        return mInstance;
    }

    public static Activity getTopActivity() {
        return mTopActivity.get();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Updated on resume as well as on create, so returning to an earlier activity
                // makes it the top one again.
                mTopActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}

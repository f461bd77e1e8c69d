// Stand-in for net.wequick.small.Small, the plug-in host that loads this SDK (a modified Small framework).
package net.wequick.small;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zenvono.pay.api.ActivityLifecycleDefault;

import java.util.HashMap;
import java.util.Map;

public final class Small {
    private static final Map<String, Integer> bundleVersions = new HashMap<String, Integer>();

    private Small() {
    }

    /** The running Application, read from the framework's ActivityThread as Small does. */
    public static Application getContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running Application", e);
        }
    }

    /** Versions of the loaded bundles by package name; no bundle is loaded here, so it starts empty. */
    public static Map<String, Integer> getBundleVersions() {
        return bundleVersions;
    }

    /** Forwards the lifecycle of {@code activity} to {@code hooks} until the activity is destroyed. */
    public static void registerSetUpActivityLifecycleCallbacks(final Activity activity,
            final ActivityLifecycleDefault hooks) {
        final Application app = activity.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private boolean stopped;

            public void onActivityCreated(Activity a, Bundle state) {
            }

            public void onActivityStarted(Activity a) {
                if (a != activity) return;
                if (stopped) hooks.activityOnRestart();
                stopped = false;
                hooks.activityOnStart();
            }

            public void onActivityResumed(Activity a) {
                if (a == activity) hooks.activityOnResume();
            }

            public void onActivityPaused(Activity a) {
                if (a == activity) hooks.activityOnPause();
            }

            public void onActivityStopped(Activity a) {
                if (a != activity) return;
                stopped = true;
                hooks.activityOnStop();
            }

            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }

            public void onActivityDestroyed(Activity a) {
                if (a != activity) return;
                app.unregisterActivityLifecycleCallbacks(this);
                hooks.activityOnDestroy();
            }
        });
    }
}

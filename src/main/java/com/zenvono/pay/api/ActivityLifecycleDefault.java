/*
 * A no-op base: a subclass overrides only the callbacks it needs, and any callback it leaves alone
 * ignores its arguments, including result and new-intent data.
 */
package com.zenvono.pay.api;

import android.content.Intent;

/** Lifecycle hooks of the game activity, each empty by default. */
public class ActivityLifecycleDefault {
    public void activityOnStart() {
    }

    public void activityOnRestart() {
    }

    public void activityOnResume() {
    }

    public void activityOnPause() {
    }

    public void activityOnStop() {
    }

    public void activityOnDestroy() {
    }

    public void activityOnResult(int requestCode, int resultCode, Intent data) {
    }

    public void activityOnNewIntent(Intent intent) {
    }
}

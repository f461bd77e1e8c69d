// Stand-in for DataEye's DCTrackingAgent (an ad-tracking service): records nothing beyond a log line.
package com.dataeye.tracking.sdk.trackingAPI;

import android.content.Context;
import android.util.Log;

public final class DCTrackingAgent {
    static final String TAG = "DCTracking";

    private DCTrackingAgent() {
    }

    public static void initWithAppIdAndChannelId(Context context, String appId, String channelId) {
        Log.i(TAG, "init appId=" + appId + " channelId=" + channelId);
    }

    public static void resume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void pause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }
}

// Stand-in for DataEye's DCTrackingPoint (an ad-tracking service): records nothing beyond a log line.
package com.dataeye.tracking.sdk.trackingAPI;

import android.util.Log;

public final class DCTrackingPoint {
    private DCTrackingPoint() {
    }

    public static void login(String accountId) {
        Log.i(DCTrackingAgent.TAG, "login " + accountId);
    }

    public static void paymentSuccess(String accountId, String orderId, double amount, String currencyType,
            String paymentType) {
        Log.i(DCTrackingAgent.TAG, "paymentSuccess " + accountId + " " + orderId + " " + amount + " "
                + currencyType + " " + paymentType);
    }
}

/*
 * Opens web pages from SdkConfig in FullScreenWebActivity: the user agreement with its localized
 * title, or the customer-service page. Both go through start, which passes url and title as intent
 * extras.
 */
package com.zenvono.pay.utils;

import android.app.Activity;
import android.content.Intent;

import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.activity.FullScreenWebActivity;

public class AgreementUtil {

    /** The user agreement. */
    public static void showAgreement(Activity activity) {
        start(activity, SdkConfig.getProtocolUrl(), ZenvoNoPaySDK.getString("user_agreement_title"));
    }

    /** The customer-service page; its title comes from the page. */
    public static void open(Activity activity) {
        start(activity, SdkConfig.getServicePage(), null);
    }

    private static void start(Activity activity, String url, String title) {
        Intent intent = new Intent(activity, FullScreenWebActivity.class);
        intent.putExtra("url", url);
        // title may be null, as for the service page, and the activity then receives a null extra.
        intent.putExtra("title", title);
        // No NEW_TASK flag is needed because an Activity context starts the activity.
        activity.startActivity(intent);
    }
}

/*
 * Callback for a completed real-name verification; it carries no data.
 */
package com.zenvono.pay.listener;

public interface GuideRealSuccessListener {
    void onRealNameVerified();
}

/*
 * Callback for a guide being cancelled; it carries no data.
 */
package com.zenvono.pay.listener;

public interface GuideCancelListener {
    void onCancel();
}

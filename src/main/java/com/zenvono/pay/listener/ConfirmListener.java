/*
 * Callback with one method for each choice in a confirm prompt.
 */
package com.zenvono.pay.listener;

public interface ConfirmListener {
    void onConfirm();

    void onCancel();
}

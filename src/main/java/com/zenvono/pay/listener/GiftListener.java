/*
 * Callback that receives the gift item that needs a refresh.
 */
package com.zenvono.pay.listener;

import com.zenvono.pay.entity.GiftItem;

public interface GiftListener {
    void onRefreshNeeded(GiftItem item);
}

/*
 * Public-field record of a single gift bag parsed from JSON with opt accessors, so missing keys
 * give 0 or empty strings.
 */
package com.zenvono.pay.entity;

import org.json.JSONObject;

/** One gift bag; code is the drawn gift code, empty until drawn. */
public class GiftItem {
    public int id;
    public String title;
    public String content;
    public String date;
    public String code;
    /**
     * fromJson leaves this false; only direct assignment changes it.
     */
    public boolean needsRefresh;

    public static GiftItem fromJson(JSONObject json) {
        GiftItem item = new GiftItem();
        item.id = json.optInt("id");
        item.title = json.optString("title");
        item.content = json.optString("content");
        item.date = json.optString("date");
        item.code = json.optString("code");
        return item;
    }

    @Override
    public String toString() {
        // content is left out of this text.
        return "GiftItem{id=" + id + ", title='" + title + "', date='" + date + "', code='" + code
                + "', needsRefresh=" + needsRefresh + "}";
    }
}

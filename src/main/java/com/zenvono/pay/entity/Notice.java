package com.zenvono.pay.entity;

import org.json.JSONObject;

/** A login notice: type 1 text, 2 image, 3 web page; showLimit 0 shows it every time, n at most n times a day. */
public class Notice {
    private String id;
    private int type;
    private int showLimit;
    private String title;
    private String content;
    private String url;
    private String imageUrl;

    /** Null for an entry without id or with an unknown type. */
    public static Notice parse(JSONObject json) {
        Notice notice = new Notice();
        notice.id = json.optString("id");
        notice.type = json.optInt("type");
        if (notice.id.isEmpty() || notice.type < 1 || notice.type > 3) {
            return null;
        }
        notice.showLimit = json.optInt("show_limit");
        notice.title = json.optString("title");
        notice.content = json.optString("content");
        notice.url = json.optString("url");
        notice.imageUrl = json.optString("image_url");
        return notice;
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getShowLimit() {
        return showLimit;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

/*
 * Serializable message record with getters and setters, plus parseMessages, which turns a JSON
 * array from a response into a list. Only code 1 is parsed. Every other code and every parse
 * failure give null, so callers must treat null as no data rather than as an empty list.
 */
package com.zenvono.pay.entity;

import com.zenvono.lib.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfo implements Serializable {

    String title;
    String summary;
    String img;
    String id;
    String content;
    String url;
    /**
     * Neither parseMessages nor any setter here writes this field, so it stays 0 and appears only
     * in toString.
     */
    long disTime;
    boolean isRead;
    int type;
    /**
     * This is not read from JSON: it is false after parsing and changes only through setSelected.
     */
    boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Parsing happens only for code 1; any other code skips straight to the final return null.
     */
    public static List<MessageInfo> parseMessages(int code, String response) {
        if (code == 1) {

            try {
                // The response must be a JSON array at top level; anything else throws and ends in
                // null.
                JSONArray jsonArray = new JSONArray(response);
                List<MessageInfo> msgs = new ArrayList<MessageInfo>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    MessageInfo msg = new MessageInfo();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    // The strict getters throw when a key is missing or has the wrong type, so one
                    // incomplete message discards the whole list.
                    msg.setContent(obj.getString("content"));
                    msg.setId(obj.getString("id"));
                    msg.setImg(obj.getString("img"));
                    msg.setSummary(obj.getString("summary"));
                    // getBoolean accepts a JSON boolean or the strings true and false, in any
                    // case.
                    msg.setRead(obj.getBoolean("is_read"));
                    msg.setType(obj.getInt("type"));
                    msg.setUrl(obj.getString("url"));
                    msg.setTitle(obj.getString("title"));


                    msgs.add(msg);
                }
                return msgs;
            } catch (JSONException e) {
                // The error is printed and logged under the AFMessage tag, then control falls
                // through to return null.
                e.printStackTrace();
                LogUtil.e("AFMessage", e.toString());
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Msg{" +
                "title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", img='" + img + '\'' +
                ", id='" + id + '\'' +
                ", content='" + content + '\'' +
                ", url='" + url + '\'' +
                ", dis_time=" + disTime +
                ", isRead=" + isRead +
                ", type=" + type +
                ", selected=" + selected+
                '}';
    }
}

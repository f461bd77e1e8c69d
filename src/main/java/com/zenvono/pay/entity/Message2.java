package com.zenvono.pay.entity;

import com.zenvono.lib.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message2 implements Serializable {

    String title;
    String summary;
    String img;
    String id;
    String content;
    String url;
    long disTime;
    boolean isRead;
    int type;
    boolean flag;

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

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public static List<Message2> parseMessages(int code, String response) {
        if (code == 1) {

            try {
                JSONArray jsonArray = new JSONArray(response);
                List<Message2> msgs = new ArrayList<Message2>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Message2 msg = new Message2();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    msg.setContent(obj.getString("content"));
                    msg.setId(obj.getString("id"));
                    msg.setImg(obj.getString("img"));
                    msg.setSummary(obj.getString("summary"));
                    msg.setRead(obj.getBoolean("is_read"));
                    msg.setType(obj.getInt("type"));
                    msg.setUrl(obj.getString("url"));
                    msg.setTitle(obj.getString("title"));


                    msgs.add(msg);
                }
                return msgs;
            } catch (JSONException e) {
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
                ", flag=" + flag+
                '}';
    }
}

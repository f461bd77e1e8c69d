/*
 * Parses one page of gifts from JSON into public nested holders: the counters, the game's icon and
 * name, and the gift items. Its GameInfo is a nested class of its own, not entity.GameInfo.
 */
package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One page of the gift list (the gifts answer's data). */
public class GiftListResult {
    public Data data;

    public static class Data {
        public int giftId;
        public GameInfo gameInfo;
        public int addNum;
        public int totalNum;
        public List<GiftItem> gifts = new ArrayList<GiftItem>();
    }

    public static class GameInfo {
        public String iconUrl;
        public String name;
    }

    /** Null unless code is 1 and json holds the page. */
    public static GiftListResult parse(int code, String json) {
        // Any code other than 1 yields null without reading json.
        if (code != 1) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            GiftListResult result = new GiftListResult();
            result.data = new Data();
            result.data.giftId = obj.optInt("giftId");
            result.data.addNum = obj.optInt("addNum");
            result.data.totalNum = obj.optInt("totalNum");
            // gameInfo and gifts are required, because getJSONObject and getJSONArray throw when
            // they are missing. A failure at any gift element likewise discards the whole page.
            JSONObject game = obj.getJSONObject("gameInfo");
            result.data.gameInfo = new GameInfo();
            result.data.gameInfo.iconUrl = game.optString("iconUrl");
            result.data.gameInfo.name = game.optString("name");
            JSONArray gifts = obj.getJSONArray("gifts");
            for (int i = 0; i < gifts.length(); i++) {
                result.data.gifts.add(GiftItem.fromJson(gifts.getJSONObject(i)));
            }
            return result;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}

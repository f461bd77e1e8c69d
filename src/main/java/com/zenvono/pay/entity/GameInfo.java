/*
 * Recommended-game entry that is also a GameTask. The inherited id, name, download URL, package
 * name and version code come from GameTask, while the own fields hold icon, category, size and
 * intro. fromJson fills both sets from one JSON object, and missing keys give 0 or empty strings.
 */
package com.zenvono.pay.entity;

import com.game.alarm.download.GameTask;

import org.json.JSONObject;

/** A recommended game of the more-games list; size is in bytes. */
public class GameInfo extends GameTask {
    private String iconUrl;
    private String category;
    private long size;
    private String intro;

    /**
     * The inherited fields go through setters because they belong to GameTask. size stays in
     * bytes, so 52428800 means 50 MB.
     */
    public static GameInfo fromJson(JSONObject json) {
        GameInfo game = new GameInfo();
        game.setId(json.optString("id"));
        game.setName(json.optString("name"));
        game.setDownloadUrl(json.optString("downloadUrl"));
        game.setPackageName(json.optString("packageName"));
        game.setVersionCode(json.optInt("versionCode"));
        game.iconUrl = json.optString("iconUrl");
        game.category = json.optString("category");
        game.size = json.optLong("size");
        game.intro = json.optString("intro");
        return game;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCategory() {
        return category;
    }

    public long getSize() {
        return size;
    }

    public String getIntro() {
        return intro;
    }
}

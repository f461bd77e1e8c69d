/*
 * Snapshot of the float-ball settings, built only through fromJson; the fields have getters but no
 * setters. fromJson uses the opt accessors, so a missing key never throws. Numbers become 0 and
 * strings become empty, so JSON without end_time yields endTime 0.
 */
package com.zenvono.pay.entity;

import org.json.JSONObject;

/** The float-ball campaign of the initialize answer's init_msg; times are epoch seconds, durations seconds. */
public class BallConfig {
    /**
     * These are names for values stored elsewhere; nothing in this class reads or writes them.
     */
    public static final String KEY_LOGIN_SECONDS = "ball_login_seconds";
    public static final String KEY_DAILY_SHOW_COUNT = "ball_daily_show_count";
    public static final String KEY_LAST_SHOW_TIME = "ball_last_show_time";

    private String iconUrl;
    private long startTime;
    private long endTime;
    private int showDelaySeconds;
    private int maxDailyShowCount;
    private int showInterval;
    private String remindText;

    /**
     * json must be non-null. Each key maps to one field, for example show_delay to
     * showDelaySeconds and max_daily_count to maxDailyShowCount.
     */
    public static BallConfig fromJson(JSONObject json) {
        BallConfig config = new BallConfig();
        config.iconUrl = json.optString("icon_url");
        config.startTime = json.optLong("start_time");
        config.endTime = json.optLong("end_time");
        config.showDelaySeconds = json.optInt("show_delay");
        config.maxDailyShowCount = json.optInt("max_daily_count");
        config.showInterval = json.optInt("show_interval");
        config.remindText = json.optString("remind_text");
        return config;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getShowDelaySeconds() {
        return showDelaySeconds;
    }

    public int getMaxDailyShowCount() {
        return maxDailyShowCount;
    }

    public int getShowInterval() {
        return showInterval;
    }

    public String getRemindText() {
        return remindText;
    }
}

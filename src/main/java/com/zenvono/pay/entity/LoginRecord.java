/*
 * Holds one login-history entry built from a JSON object by parse. parse copies the player name,
 * IP and address, and turns the raw timestamp into separate time and date strings through
 * DateUtil. The marked flag is the only field that can change after parsing; the rest are
 * read-only through getters.
 */
package com.zenvono.pay.entity;

import com.zenvono.pay.utils.DateUtil;

import org.json.JSONObject;

public class LoginRecord {


    private String playerName;

    private String ip;
    private String time;
    private String date;

    private String address;

    private boolean marked;


    public String getPlayerName() {
        return playerName;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public String getDate() {
        return date;
    }

    public String getIp() {
        return ip;
    }

    public String getTime() {
        return time;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns null rather than throwing when any key (pname, ip, ts, address) is missing or a
     * DateUtil call fails, so callers must null-check; a half-filled record is discarded.
     */
    public static LoginRecord parse(JSONObject jsonObject) {
        LoginRecord loginRecord = null;
        try {
            loginRecord = new LoginRecord();
            loginRecord.playerName = jsonObject.getString("pname");
            loginRecord.ip = jsonObject.getString("ip");
            // ts is read as a string and fed to all four DateUtil calls, so its format must suit
            // each of them.
            String time = jsonObject.getString("ts");
            loginRecord.time = DateUtil.formatTime(time);
            loginRecord.date = DateUtil.formatDate(time);
            loginRecord.address = jsonObject.getString("address");
            // These checks run after formatDate and overwrite its result with a fixed label for
            // today or yesterday; any other day keeps the formatted date.
            if (DateUtil.isToday(time)) {
                loginRecord.date = "今天";
            } else if (DateUtil.isYesterday(time)) {
                loginRecord.date = "昨天";
            }
        } catch (Exception e) {
            e.printStackTrace();
            loginRecord = null;
        }
        return loginRecord;
    }
}

package com.zenvono.pay.entity;

import org.json.JSONObject;

/** A sub-account; status 1 offers no switch to it. */
public class SubAccount {
    private String id;
    private String nickname;
    private int status;

    /** Null for an entry without id or nickname. */
    public static SubAccount fromJson(JSONObject json) {
        SubAccount account = new SubAccount();
        account.id = json.optString("id");
        account.nickname = json.optString("nickname");
        account.status = json.optInt("status");
        return account.id.isEmpty() || account.nickname.isEmpty() ? null : account;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public int getStatus() {
        return status;
    }
}

/*
 * Serializable user record, built either directly from uid, name, token and mobile or by
 * newUserInfoWithData from login JSON. Several fields are public and also have getters. The parser
 * leaves status, password, switchSubId and role at their defaults, so those change only through
 * fields or setters.
 */
package com.zenvono.pay.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private String id;
    public String username;
    public String token;
    public String mobile;
    public String password;
    public int status;
    public boolean isRealName;
    public boolean isAdult;
    private String openId;
    private String realName;
    private String idNum;
    private String subNickname;
    private String avatar;
    private String balance;
    private String switchSubId;
    /**
     * RoleInfo is Serializable too, so a user that holds a role can still be serialized.
     */
    private RoleInfo role;

    /**
     * The uid argument is stored as id.
     */
    public UserInfo(String uid, String name, String token, String mobile) {
        this.id = uid;
        this.username = name;
        this.token = token;
        this.mobile = mobile;
    }

    /** The user object of a login answer's data; null when it is no JSON object or lacks uid or token. */
    public static UserInfo newUserInfoWithData(String dataJson) {
        try {
            JSONObject json = new JSONObject(dataJson);
            // uid and token go through getString, so a missing one throws JSONException and the
            // method returns null. username and mobile fall back to empty strings.
            UserInfo user = new UserInfo(json.getString("uid"), json.optString("username"),
                    json.getString("token"), json.optString("mobile"));
            user.openId = json.optString("open_id");
            user.avatar = json.optString("avatar");
            // balance defaults to the text "0" rather than an empty string, so JSON holding only
            // uid and token gives balance "0".
            user.balance = json.optString("balance", "0");
            user.subNickname = json.optString("sub_nickname");
            user.isRealName = json.optBoolean("is_real_name");
            user.realName = json.optString("real_name");
            user.idNum = json.optString("id_num");
            user.isAdult = json.optBoolean("is_adult");
            return user;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOpenId() {
        return openId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public RoleInfo getRole() {
        return role;
    }

    public void setRole(RoleInfo role) {
        this.role = role;
    }

    public String getSwitchSubId() {
        return switchSubId;
    }

    public void setSwitchSubId(String switchSubId) {
        this.switchSubId = switchSubId;
    }

    public boolean isRealName() {
        return isRealName;
    }

    /**
     * This boolean overload sets the verified flag, while the String overload below stores the
     * name itself.
     */
    public void setRealName(boolean realName) {
        this.isRealName = realName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getSub_nickname() {
        return subNickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    @Override
    public String toString() {
        // token, password, realName, idNum and balance are not included in this text.
        return "UserInfo{id='" + id + "', username='" + username + "', openId='" + openId + "', mobile='" + mobile
                + "', status=" + status + ", isRealName=" + isRealName + ", isAdult=" + isAdult
                + ", subNickname='" + subNickname + "', switchSubId='" + switchSubId + "'}";
    }
}

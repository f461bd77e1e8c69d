// Stand-in for Tencent YSDK's UserLoginRet (a sign-in answer of Tencent's sign-in and billing SDK).
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    /** 0: signed in; otherwise the login failed or was cancelled. */
    public int flag;
    /** 1: QQ, 2: WeChat, 7: guest. */
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    private final String accessToken;
    private final String payToken;

    public UserLoginRet(int flag, int platform, String openId, String pf, String pfKey, String accessToken,
            String payToken) {
        this.flag = flag;
        this.platform = platform;
        this.open_id = openId;
        this.pf = pf;
        this.pf_key = pfKey;
        this.accessToken = accessToken;
        this.payToken = payToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    @Override
    public String toString() {
        return "UserLoginRet{flag=" + flag + ", platform=" + platform + ", open_id=" + open_id + ", pf=" + pf + "}";
    }
}

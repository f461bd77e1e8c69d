/*
 * Holds the server paths the SDK calls, as String constants in the nested Action class. All 45
 * values are slash-separated paths with no leading slash: 35 start with "api/" and 10 with "msa/".
 * Field names follow the path with "/" and "." turned into "_" and letters uppercased, with the
 * "api/" segment dropped but "msa/" kept. For example, "msa/v4.2/messages" becomes
 * MSA_V4_2_MESSAGES and "api/pay/order/f/new" becomes PAY_ORDER_F_NEW.
 */
package com.zenvono.pay;

public class Constant {

    /** Every action ServerApi sends; ApiHelper registers a route for each field, so each must be a String. */
    public static class Action {
        /**
         * In the same "api/app/" group as APP_LOGOUT and APP_PREINIT further down; the fields are
         * not kept in path order.
         */
        public static final String APP_INITIALIZE = "api/app/initialize";
        public static final String ACCOUNT_REGISTER = "api/account/register";
        /**
         * The SMS-code variant beside ACCOUNT_MOBILE_LOGIN; the two paths differ only in their
         * last segment.
         */
        public static final String ACCOUNT_MOBILE_SMS_LOGIN = "api/account/mobile/sms_login";
        public static final String ACCOUNT_MOBILE_LOGIN = "api/account/mobile/login";
        public static final String ACCOUNT_USERNAME = "api/account/username";
        public static final String ACCOUNT_LOGIN = "api/account/login";
        public static final String ACCOUNT_ONEKEY_SMS_TOKEN = "api/account/onekey/sms_token";
        public static final String ACCOUNT_ONEKEY_LOGIN = "api/account/onekey/login";
        public static final String ACCOUNT_TOKEN_LOGIN = "api/account/token/login";
        public static final String USER_SMS_BIND_PHONE = "api/user/sms_bind_phone";
        public static final String USER_BIND_PHONE = "api/user/bind_phone";
        public static final String USER_SMS_UNBIND_PHONE = "api/user/sms_unbind_phone";
        public static final String USER_UNBIND_PHONE = "api/user/unbind_phone";
        public static final String USER_BY_OLDPASSWORD_RESET = "api/user/by_oldpassword_reset";
        public static final String USER_SMS_PHONE_RESET_PASSWORD = "api/user/sms_phone_reset_password";
        public static final String USER_BALANCE = "api/user/balance";
        public static final String MSA_V4_NOTICES = "msa/v4/notices";
        public static final String MSA_V4_APP_HEARTBEAT = "msa/v4/app/heartbeat";
        public static final String ACCOUNT_USER_SMS_RESET_PASSWORD = "api/account/user/sms_reset_password";
        public static final String ACCOUNT_USER_RESET_PASSWORD = "api/account/user/reset_password";
        public static final String USER_PHONE_RESET_PASSWORD = "api/user/phone_reset_password";
        public static final String APP_LOGOUT = "api/app/logout";
        public static final String MSA_V4_MESSAGES = "msa/v4/messages";
        public static final String MSA_V4_MESSAGE_READ = "msa/v4/message/read";
        public static final String MSA_V4_COUPONS = "msa/v4/coupons";
        public static final String USER_RECHARGE = "api/user/recharge";
        public static final String USER_CONSUME = "api/user/consume";
        public static final String USER_ATTEST = "api/user/attest";
        /**
         * The underscore in "user_sub" is part of the path, so a name like USER_SUB_LIST cannot be
         * read back into its path unambiguously.
         */
        public static final String USER_SUB_LIST = "api/user_sub/list";
        public static final String USER_SUB_NEW = "api/user_sub/new";
        public static final String USER_REPORT_ROLE = "api/user/report_role";
        /**
         * Differs from PAY_ORDER_NEW only by the extra "f" segment, so keep the two apart when
         * editing.
         */
        public static final String PAY_ORDER_F_NEW = "api/pay/order/f/new";
        public static final String PAY_ORDER_NEW = "api/pay/order/new";
        public static final String PAY_NOWPAY_WECHAT_REQUEST = "api/pay/nowpay_wechat/request";
        public static final String PAY_ALIPAY_REQUEST = "api/pay/alipay/request";
        public static final String PAY_UNIONPAY_REQUEST = "api/pay/unionpay/request";
        public static final String MSA_V4_RECOMMEND_GAME_LIST = "msa/v4/recommend_game_list";
        public static final String PAY_F_REQUEST = "api/pay/f/request";
        public static final String MSA_V4_GIFTS = "msa/v4/gifts";
        public static final String MSA_V4_GET_GIFT = "msa/v4/get_gift";
        /**
         * The v4.2 message paths sit beside the v4 ones in MSA_V4_MESSAGES and
         * MSA_V4_MESSAGE_READ, and each pair is a separate constant.
         */
        public static final String MSA_V4_2_MESSAGE_READ = "msa/v4.2/message/read";
        public static final String MSA_V4_2_MESSAGES = "msa/v4.2/messages";
        public static final String USER_LOGIN_LIST = "api/user/login_list";
        public static final String USER_EVENT = "api/user/event";
        public static final String APP_PREINIT = "api/app/preinit";
    }
}

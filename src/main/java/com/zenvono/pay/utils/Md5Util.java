package com.zenvono.pay.utils;

import com.zenvono.lib.utils.MD5Util;

public class Md5Util {

    public static String md5(String s) {
        return MD5Util.getMD5(s);
    }
}

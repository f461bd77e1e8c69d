package com.zenvono.pay.crypto;

import com.zenvono.lib.utils.MD5Util;

public class Md5Util {

    /** Lowercase 32-hex MD5 of the UTF-8 bytes. */
    public static String md5(String s) {
        return MD5Util.getMD5(s);
    }
}

package com.zenvono.pay.utils;

public class Md5Util {

    public static String md5(String s) {
        return com.zenvono.pay.crypto.Md5Util.md5(s);
    }
}

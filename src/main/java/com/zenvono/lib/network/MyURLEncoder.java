/*
 * Post-processes URLEncoder output; a literal "+" is already "%2B" there, so "a b*~" goes
 * "a+b*%7E" then "a%20b%2A~".
 */
package com.zenvono.lib.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL编码：空格编为%20，"*"编为%2A，"~"保留
 */
public class MyURLEncoder {

    public static String encode(String s, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(s, charset).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}

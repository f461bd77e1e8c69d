/*
 * Mutable per-request settings that default to 10000 ms for both timeouts, caching off and no
 * headers; the method has no setter, so it stays POST.
 */
package com.zenvono.lib.network;

import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求配置：请求方式、超时、缓存与请求头
 */
public class NetConfig {

    private String method = "POST";
    private int connectTimeout = 10000;
    private int readTimeout = 10000;
    private boolean useCaches = false;
    /**
     * getHttpHeadMap returns this map itself, so changes through it reach the config; putHttpHead
     * replaces the value under an existing key.
     */
    private Map<String, String> httpHeadMap = new HashMap<>();

    public String getMethod() {
        return method;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public boolean isUseCaches() {
        return useCaches;
    }

    public Map<String, String> getHttpHeadMap() {
        return httpHeadMap;
    }

    public void putHttpHead(String key, String value) {
        httpHeadMap.put(key, value);
    }
}

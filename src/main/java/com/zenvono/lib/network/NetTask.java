/*
 * Carries the URL, parameters, callback and config that a request worker reads; its public fields
 * are set by the constructor and can still be changed later.
 */
package com.zenvono.lib.network;

public class NetTask {

    public String url;
    public ParamsMap map;
    public RequestCallback<?> callback;
    public NetConfig config;

    public NetTask(String url, ParamsMap map, RequestCallback<?> callback, NetConfig config) {
        this.url = url;
        this.map = map;
        this.callback = callback;
        this.config = config;
    }
}

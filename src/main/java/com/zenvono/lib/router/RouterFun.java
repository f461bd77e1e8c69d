/*
 * Per-URL hook: preCall decides whether a request proceeds, and call then builds the NetTask that
 * is run.
 */
package com.zenvono.lib.router;

import com.zenvono.lib.network.NetConfig;
import com.zenvono.lib.network.NetTask;
import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.network.RequestCallback;

public interface RouterFun {

    boolean preCall(String url, ParamsMap map, NetConfig config);

    NetTask call(String url, ParamsMap map, NetConfig config, RequestCallback<?> callback);
}

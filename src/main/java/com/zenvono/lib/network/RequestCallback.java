package com.zenvono.lib.network;

/**
 * 回调接口
 */
public interface RequestCallback<T> {

    /**
     * 在发送请求之前时调用回调接口
     */
    void beginOnNetWork();

    /**
     * 当网络请求成功时调用回调接口
     */
    void succeedOnResult(T obj);

    /**
     * 当网络请求失败时调用回调接口
     */
    void failedOnError(int err_code, String err_msg);
}

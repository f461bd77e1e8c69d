/*
 * Adds protocol parameters to a map and then signs it; ParamsMap.Builder.create calls the two
 * methods in that order.
 */
package com.zenvono.lib.network;

public interface NetProtocol {

    /**
     * 向params中添加相关参数
     */
    void create(ParamsMap params);

    /**
     * 对params进行签名
     */
    void sign(ParamsMap params);

}

// Stand-in for Tencent YSDK's PayListener (billing callback of Tencent's sign-in and billing SDK).
package com.tencent.ysdk.module.pay;

public interface PayListener {
    void OnPayNotify(PayRet ret);
}

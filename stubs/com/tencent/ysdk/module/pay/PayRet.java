// Stand-in for Tencent YSDK's PayRet (a billing answer of Tencent's sign-in and billing SDK).
package com.tencent.ysdk.module.pay;

public class PayRet {
    /** 0: the pay flow finished; then payState tells how. Otherwise flag tells the error. */
    public int ret;
    /** 0: paid, 1: cancelled, 2: failed, -1: unknown or processing. */
    public int payState;
    /** 3100: pay token invalid, 4001: the user cancelled. */
    public int flag;
    /** The amount paid, in game currency. */
    public int realSaveNum;

    public PayRet(int ret, int payState, int flag, int realSaveNum) {
        this.ret = ret;
        this.payState = payState;
        this.flag = flag;
        this.realSaveNum = realSaveNum;
    }

    @Override
    public String toString() {
        return "PayRet{ret=" + ret + ", payState=" + payState + ", flag=" + flag + ", realSaveNum=" + realSaveNum + "}";
    }
}

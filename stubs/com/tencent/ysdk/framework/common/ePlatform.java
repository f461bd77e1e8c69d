// Stand-in for Tencent YSDK's ePlatform (the sign-in platforms of Tencent's sign-in and billing SDK).
package com.tencent.ysdk.framework.common;

public enum ePlatform {
    QQ(1), WX(2);

    private final int value;

    ePlatform(int value) {
        this.value = value;
    }

    public int val() {
        return value;
    }
}

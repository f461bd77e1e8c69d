// Stand-in for Tencent YSDK's UserListener (sign-in callbacks of Tencent's sign-in and billing SDK).
package com.tencent.ysdk.module.user;

public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet ret);
}

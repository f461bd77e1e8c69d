// Stand-in for Tencent YSDK's WakeupRet (a wake-up notice of Tencent's sign-in and billing SDK; never sent here).
package com.tencent.ysdk.module.user;

public class WakeupRet {
}

// Stand-in for Tencent YSDK's UserRelationRet (a friends answer of Tencent's sign-in and billing SDK; never sent here).
package com.tencent.ysdk.module.user;

public class UserRelationRet {
}

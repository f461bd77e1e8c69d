package com.zenvono.pay;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SdkFlowTest extends HostTest {

    @Test
    public void loginThroughTencent() {
        login();
        assertTrue(callbacks.get(0), callbacks.get(0).equals("onInitSuccess"));
        assertTrue(sdk.isLogin());
    }
}

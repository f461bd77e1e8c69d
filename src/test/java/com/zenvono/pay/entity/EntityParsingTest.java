package com.zenvono.pay.entity;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EntityParsingTest {

    @Test
    public void userInfoFromABrokenAnswerIsNull() {
        assertNull(UserInfo.newUserInfoWithData("{\"username\":\"alice\",\"token\":\"tk\"}"));
        assertNull(UserInfo.newUserInfoWithData("<html>"));
        assertNull(UserInfo.newUserInfoWithData(null));
    }
}

package com.zenvono.sdk.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void layoutsInflateUnderTheIdsOfRJava() {
        Context context = RuntimeEnvironment.getApplication();
        View layout = View.inflate(context, R.layout.login_dialog, null);
        assertNotNull(layout.findViewById(R.id.qq_login));
        assertEquals(R.id.wechat_login, context.getResources().getIdentifier("wechat_login", "id", context.getPackageName()));
    }
}

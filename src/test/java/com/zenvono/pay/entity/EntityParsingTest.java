package com.zenvono.pay.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EntityParsingTest {

    @Test
    public void userInfoFromALoginAnswer() {
        UserInfo user = UserInfo.newUserInfoWithData("{\"uid\":\"7\",\"username\":\"alice\",\"token\":\"tk\","
                + "\"open_id\":\"op7\",\"balance\":\"3.50\",\"sub_nickname\":\"a1\",\"is_real_name\":true,\"is_adult\":false}");
        assertEquals("7", user.getId());
        assertEquals("tk", user.token);
        assertEquals("op7", user.getOpenId());
        assertEquals("3.50", user.getBalance());
        assertTrue(user.isRealName());
        assertEquals(false, user.isAdult);
    }

    @Test
    public void userInfoFromABrokenAnswerIsNull() {
        assertNull(UserInfo.newUserInfoWithData("{\"username\":\"alice\",\"token\":\"tk\"}"));
        assertNull(UserInfo.newUserInfoWithData("<html>"));
        assertNull(UserInfo.newUserInfoWithData(null));
    }

    @Test
    public void giftPage() {
        GiftListResult result = GiftListResult.parse(1, "{\"giftId\":5,\"addNum\":2,\"totalNum\":9,"
                + "\"gameInfo\":{\"iconUrl\":\"http://x/i.png\",\"name\":\"G\"},"
                + "\"gifts\":[{\"id\":11,\"title\":\"T\",\"code\":\"\"},{\"id\":12,\"title\":\"U\",\"code\":\"C\"}]}");
        assertEquals(5, result.data.giftId);
        assertEquals(9, result.data.totalNum);
        assertEquals("G", result.data.gameInfo.name);
        assertEquals(2, result.data.gifts.size());
        assertEquals(12, result.data.gifts.get(1).id);
        assertEquals("C", result.data.gifts.get(1).code);
        assertNull(GiftListResult.parse(0, "{}"));
    }

    @Test
    public void couponsOfAnOrder() throws Exception {
        List<Coupon> coupons = Coupon.parseList(new JSONArray("[{\"id\":\"c1\",\"title\":\"Five off\",\"amount\":5}]"));
        assertEquals(1, coupons.size());
        assertEquals("c1", coupons.get(0).id);
        assertEquals(5.0, coupons.get(0).amount, 0);
    }

    @Test
    public void ballCampaign() throws Exception {
        BallConfig config = BallConfig.fromJson(new JSONObject("{\"icon_url\":\"http://x/b.png\",\"start_time\":100,"
                + "\"end_time\":200,\"show_delay\":30,\"max_daily_count\":3,\"show_interval\":60,\"remind_text\":\"Hi\"}"));
        assertEquals("http://x/b.png", config.getIconUrl());
        assertEquals(200, config.getEndTime());
        assertEquals(30, config.getShowDelaySeconds());
        assertEquals(3, config.getMaxDailyShowCount());
        assertEquals(60, config.getShowInterval());
    }
}

package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A coupon offered with a new order (the order answer's coupons). */
public class Coupon {
    public String id;
    public String title;
    public double amount;

    public static List<Coupon> parseList(JSONArray array) throws JSONException {
        List<Coupon> coupons = new ArrayList<Coupon>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            Coupon coupon = new Coupon();
            coupon.id = json.getString("id");
            coupon.title = json.optString("title");
            coupon.amount = json.getDouble("amount");
            coupons.add(coupon);
        }
        return coupons;
    }
}

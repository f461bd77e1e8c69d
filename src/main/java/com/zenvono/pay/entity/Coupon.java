package com.zenvono.pay.entity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/** A coupon offered with a new order (the order answer's coupons): the same card/coupon as the user's CardInfo. */
public class Coupon extends CardInfo {

    public static List<Coupon> parseList(JSONArray array) throws JSONException {
        List<Coupon> coupons = new ArrayList<Coupon>();
        for (int i = 0; i < array.length(); i++) {
            coupons.add((Coupon) fill(new Coupon(), array.getJSONObject(i)));
        }
        return coupons;
    }
}

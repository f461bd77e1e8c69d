/*
 * Fills ServerListActivity's list with the coupons from the server. request sends a parameter map
 * that holds only the protocol. parse turns each item of the answer into a CardInfo, and show
 * hands the parsed list to the adapter made in onCreateView.
 */
package com.zenvono.pay.activity;

import android.view.View;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.pay.adapter.CardAdapter;
import com.zenvono.pay.entity.CardInfo;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's cards and coupons.
 */
public class CardActivity extends ServerListActivity<CardInfo> {

    private CardAdapter adapter;

    @Override
    public String getAnfanTitle() {
        return getString("af_card");
    }

    @Override
    public View onCreateView() {
        // Created here so that inflateList can bind it and show has an adapter to fill.
        adapter = new CardAdapter(this);
        return inflateList("activity_card", adapter);
    }

    @Override
    protected void request(BaseRequestCallback callback) {
        ServerApi.getCoupons(ParamsMap.builder(ApiHelper.protocol).create(), null, callback);
    }

    @Override
    protected CardInfo parse(JSONObject item) throws JSONException {
        return CardInfo.fromJson(item);
    }

    @Override
    protected void show(List<CardInfo> cards) {
        adapter.setCards(cards);
    }
}

package com.zenvono.pay.activity;

import android.view.View;
import android.widget.ListView;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.pay.adapter.CardAdapter;
import com.zenvono.pay.entity.CardInfo;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.NetworkUtil2;
import com.zenvono.pay.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The user's cards and coupons. Code 1 carries them as a JSON array.
 */
public class CardActivity extends BaseActivity implements EmptyView.NetErrorClickListener {

    private EmptyView emptyView;
    private CardAdapter adapter;

    @Override
    public String getAnfanTitle() {
        return getString("af_card");
    }

    @Override
    public View onCreateView() {
        View v = inflateViewByXML("activity_card");
        ListView listView = (ListView) findViewByName(v, "anfan_list");
        emptyView = (EmptyView) findViewByName(v, "empty_view");
        emptyView.setNetErrorListener(this);
        adapter = new CardAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        return v;
    }

    @Override
    protected void onLoadData() {
        emptyView.changeEmptyViewState(0);
        ServerApi.getCoupons(ParamsMap.builder(ApiHelper.protocol).create(), null, new BaseRequestCallback(this) {
            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void onBusinessResult(int code, String data) {
                List<CardInfo> cards = new ArrayList<CardInfo>();
                try {
                    if (code == 1) {
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            cards.add(CardInfo.fromJson(array.getJSONObject(i)));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.setCards(cards);
                emptyView.changeEmptyViewState(cards.isEmpty() ? 3 : 2);
            }

            @Override
            public void failedOnError(int code, String msg) {
                emptyView.changeEmptyViewState(NetworkUtil2.isNetworkAvailable(CardActivity.this) ? 3 : 1);
            }
        });
    }

    @Override
    public void onNetErrorClick(View v) {
        onLoadData();
    }
}

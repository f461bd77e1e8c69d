package com.zenvono.pay.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.NetworkUtil2;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.pay.view.EmptyView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's recharge records and consume records, one tab each. Code 1 carries a JSON array of
 * records with the keys below.
 */
public class PayRecordActivity extends BaseActivity implements EmptyView.NetErrorClickListener {

    private static final String[] KEYS = {"title", "amount", "order_id", "time"};
    private static final String[] IDS = {"anfan_record_name", "anfan_record_fee", "anfan_record_anfannum", "anfan_record_time"};

    private TextView rechargeText, consumeText;
    private ListView listView;
    private EmptyView emptyView;
    private boolean consume;

    @Override
    public String getAnfanTitle() {
        return getString("anfan_pay_record");
    }

    @Override
    public View onCreateView() {
        View v = inflateViewByXML("activity_pay_record");
        rechargeText = (TextView) findViewByName(v, "tv_recharge");
        consumeText = (TextView) findViewByName(v, "tv_record");
        listView = (ListView) findViewByName(v, "anfan_anfan_record_lv");
        emptyView = (EmptyView) findViewByName(v, "empty_view");
        rechargeText.setOnClickListener(this);
        consumeText.setOnClickListener(this);
        emptyView.setNetErrorListener(this);
        listView.setEmptyView(emptyView);
        return v;
    }

    @Override
    protected void onLoadData() {
        loadRecords(false);
    }

    @Override
    protected void onMyClick(View v) {
        if (v == rechargeText || v == consumeText) {
            loadRecords(v == consumeText);
        }
    }

    @Override
    public void onNetErrorClick(View v) {
        loadRecords(consume);
    }

    private void loadRecords(final boolean consumeRecords) {
        consume = consumeRecords;
        rechargeText.setTextColor(Color.parseColor(consumeRecords ? "#666666" : "#06be77"));
        consumeText.setTextColor(Color.parseColor(consumeRecords ? "#06be77" : "#666666"));
        listView.setAdapter(null);
        emptyView.changeEmptyViewState(0);
        BaseRequestCallback callback = new BaseRequestCallback(this) {
            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void onBusinessResult(int code, String data) {
                // An answer for the tab left meanwhile is dropped.
                if (consume != consumeRecords) {
                    return;
                }
                List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
                try {
                    if (code == 1) {
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject record = array.getJSONObject(i);
                            Map<String, String> row = new HashMap<String, String>();
                            for (String key : KEYS) {
                                row.put(key, record.optString(key));
                            }
                            rows.add(row);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int[] ids = new int[IDS.length];
                for (int i = 0; i < IDS.length; i++) {
                    ids[i] = ResUtil.getId(PayRecordActivity.this, IDS[i]);
                }
                listView.setAdapter(new SimpleAdapter(PayRecordActivity.this, rows,
                        ResUtil.getLayoutId(PayRecordActivity.this, "item_pay_record"), KEYS, ids));
                emptyView.changeEmptyViewState(rows.isEmpty() ? 3 : 2);
            }

            @Override
            public void failedOnError(int code, String msg) {
                if (consume == consumeRecords) {
                    emptyView.changeEmptyViewState(NetworkUtil2.isNetworkAvailable(PayRecordActivity.this) ? 3 : 1);
                }
            }
        };
        ParamsMap params = ParamsMap.builder(ApiHelper.protocol).create();
        if (consumeRecords) {
            ServerApi.getPayList(params, null, callback);
        } else {
            ServerApi.getRechargeList(params, null, callback);
        }
    }
}

/*
 * Shows one paged list whose content depends on the consume flag. showTab resets paging and clears
 * records. loadRecords asks the recharge or pay endpoint for the current page of PAGE_SIZE rows,
 * and its callback appends rows to records, which the SimpleAdapter reads directly. Further pages
 * come from the list's load-more gesture. A retry from the empty view's network-error click
 * repeats the same request. consume and page are shared by all three paths and decide whether an
 * answer is still wanted.
 */
package com.zenvono.pay.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.DateUtil;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.pay.view.EmptyView;
import com.zenvono.pay.view.XListView;
import com.zenvono.pay.view.XListViewFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's recharge records and consume records, one tab each, paged by PAGE_SIZE. Code 1
 * carries {"list": [records with the keys below], "count": total}.
 */
public class PayRecordActivity extends BaseActivity implements EmptyView.NetErrorClickListener, XListView.IXListViewListener {

    private static final int PAGE_SIZE = 10;
    /**
     * KEYS and IDS are parallel: the i-th record key is shown in the view named by the i-th id, so
     * both arrays must keep the same order and length.
     */
    private static final String[] KEYS = {"subject", "fee", "order_id", "time"};
    private static final String[] IDS = {"anfan_record_name", "anfan_record_fee", "anfan_record_anfannum", "anfan_record_time"};

    private TextView rechargeText, consumeText;
    private XListView listView;
    private EmptyView emptyView;
    private SimpleAdapter adapter;
    private final List<Map<String, String>> records = new ArrayList<Map<String, String>>();
    /**
     * The current tab. Each callback keeps the value it was requested with and drops its answer if
     * this has changed.
     */
    private boolean consume;
    /**
     * One-based number of the next page to request. showTab resets it to 1, and only a code-1
     * answer advances it.
     */
    private int page;

    @Override
    public String getAnfanTitle() {
        return getString("anfan_pay_record");
    }

    @Override
    public View onCreateView() {
        View v = inflateViewByXML("activity_pay_record");
        rechargeText = (TextView) findViewByName(v, "tv_recharge");
        consumeText = (TextView) findViewByName(v, "tv_record");
        listView = (XListView) findViewByName(v, "anfan_anfan_record_lv");
        emptyView = (EmptyView) findViewByName(v, "empty_view");
        setOnClickListeners(rechargeText, consumeText);
        emptyView.setNetErrorListener(this);
        // The names in IDS are resolved to resource ids at runtime, in the same order.
        int[] ids = new int[IDS.length];
        for (int i = 0; i < IDS.length; i++) {
            ids[i] = ResUtil.getId(this, IDS[i]);
        }
        adapter = new SimpleAdapter(this, records, ResUtil.getLayoutId(this, "item_pay_record"), KEYS, ids);
        // Only load-more is used; pull-to-refresh is off, which is why onRefresh stays empty.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        return v;
    }

    @Override
    protected void onLoadData() {
        // The screen opens on the recharge tab.
        showTab(false);
    }

    @Override
    protected void onMyClick(View v) {
        if (v == rechargeText || v == consumeText) {
            showTab(v == consumeText);
        }
    }

    private void showTab(boolean consumeRecords) {
        consume = consumeRecords;
        rechargeText.setTextColor(Color.parseColor(consumeRecords ? "#666666" : "#06be77"));
        consumeText.setTextColor(Color.parseColor(consumeRecords ? "#06be77" : "#666666"));
        // Any tab click, even on the tab already shown, restarts at page one with an empty list.
        page = 1;
        records.clear();
        adapter.notifyDataSetChanged();
        listView.setPullLoadEnable(true);
        // State 0 is set before each fresh load and on retry. The callback later sets 2 or 3, or 1
        // after a first-page failure with no network.
        emptyView.changeEmptyViewState(0);
        loadRecords();
    }

    private void loadRecords() {
        final boolean consumeRecords = consume;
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
                // The footer's loading ends for any answer code.
                listView.stopLoadMore();
                try {
                    if (code == 1) {
                        JSONArray list = new JSONObject(data).getJSONArray("list");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject record = list.getJSONObject(i);
                            Map<String, String> row = new HashMap<String, String>();
                            for (String key : KEYS) {
                                row.put(key, record.optString(key));
                            }
                            // Example: fee 6 becomes ¥6, and the raw time becomes its date text
                            // and time text joined by a space.
                            row.put("fee", "¥" + row.get("fee"));
                            row.put("time", DateUtil.formatDate(row.get("time")) + " " + DateUtil.formatTime(row.get("time")));
                            records.add(row);
                        }
                        // Advanced only on code 1, so a failed answer leads to the same page being
                        // asked for again.
                        page++;
                        // A short page, for example 7 rows of 10, is the end, so load-more turns
                        // off and the footer shows no more. A full last page leaves it on; the
                        // next request then returns zero rows and ends it.
                        if (list.length() < PAGE_SIZE) {
                            listView.setPullLoadEnable(false);
                            listView.getFooterView().setState(XListViewFooter.STATE_NO_MORE);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A malformed answer leaves page unchanged. Rows parsed before the error stay
                    // in records, and the empty state below is still updated.
                    e.printStackTrace();
                }
                // Chosen from all the records, not from this answer, so an empty later page keeps
                // the rows already loaded on screen.
                emptyView.changeEmptyViewState(records.isEmpty() ? 3 : 2);
            }

            @Override
            public void failedOnError(int code, String msg) {
                if (consume != consumeRecords) {
                    return;
                }
                listView.stopLoadMore();
                // Only a first-page failure uses the empty view, and the state depends on whether
                // the network is available. Later pages mark the footer instead, so the loaded
                // rows stay visible.
                if (page == 1) {
                    emptyView.changeEmptyViewState(CommonUtil.isNetworkAvailable(PayRecordActivity.this) ? 3 : 1);
                } else {
                    listView.getFooterView().setState(XListViewFooter.STATE_LOAD_FAILURE);
                }
            }
        };
        // page and PAGE_SIZE are sent as the page and count parameters.
        ParamsMap params = ParamsMap.builder(ApiHelper.protocol).put("page", page).put("count", PAGE_SIZE).create();
        if (consumeRecords) {
            ServerApi.getPayList(params, null, callback);
        } else {
            ServerApi.getRechargeList(params, null, callback);
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        loadRecords();
    }

    @Override
    public void onNetErrorClick(View v) {
        // A retry resets the empty view and asks again for the current tab and page.
        emptyView.changeEmptyViewState(0);
        loadRecords();
    }
}

/*
 * Shows the user's login records in a paged list fetched from the server eight at a time.
 * onCreateView builds the list and empty view and requests page 1. Each non-empty page is appended
 * to the adapter and advances page, and records sharing a date with the one before are marked.
 * Scrolling to the bottom and tapping the network-error view both fetch again only while the
 * server's total exceeds the records held.
 */
package com.zenvono.pay.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.adapter.LoginRecordAdapter;
import com.zenvono.pay.entity.LoginRecord;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.pay.view.EmptyView;
import com.zenvono.pay.view.XListView;
import com.zenvono.pay.view.XListViewFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginRecordActivity extends BaseActivity implements AdapterView.OnItemClickListener, EmptyView.NetErrorClickListener, XListView.IXListViewListener {


    private XListView listView;
    private LoginRecordAdapter recordAdapter;
    /**
     * Next page to request; starts at 1 and advances only after a page with records, so a failed
     * page is fetched again on retry.
     */
    private int page = 1;
    /**
     * Total reported by the server, compared with records.size() to decide whether more pages
     * exist.
     */
    private static int totalCount;
    private EmptyView emptyView;
    /**
     * Empty until the first page arrives, then replaced by the adapter's list after each page.
     */
    private List<LoginRecord> records;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public String getAnfanTitle() {
        return getString("login_record");
    }

    @Override
    public View onCreateView() {
        ViewGroup loginRecordLayout = (ViewGroup) getLayoutInflater().inflate(ResUtil.getLayout(this, "activity_login_record"), null);
        listView = (XListView) loginRecordLayout.findViewById(ResUtil.getId(this, "anfan_list"));
        emptyView = (EmptyView) loginRecordLayout.findViewById(ResUtil.getId(this, "empty_view"));
        emptyView.setEmptyText(ZenvoNoPaySDK.getString("no_login_record"));
        emptyView.setNetErrorListener(this);
        // Pull-to-refresh is off, which is why onRefresh is empty.
        listView.setPullRefreshEnable(false);
        // State 0 is set before each request; 2 is used once records show, 3 when page 1 has
        // nothing, 1 when page 1 fails without network.
        emptyView.changeEmptyViewState(0);
        recordAdapter = new LoginRecordAdapter(this);
        listView.setAdapter(recordAdapter);
        listView.setXListViewListener(this);
        listView.setEmptyView(emptyView);
        records = new ArrayList<>();
        loadRecords();
        return loginRecordLayout;
    }


    protected void loadRecords() {
        // The count of 8 must match the 8 that marks the last page below.
        ServerApi.loginRecord(ParamsMap.builder(ApiHelper.protocol).put("page", page).put("count", 8).create(), null,
                new BaseRequestCallback(this) {
            @Override
            public void beginOnNetWork() {

            }

            @Override
            public void onBusinessResult(int code, String data) {
                listView.stopLoadMore();
                JSONObject jObj = null;
                try {
                    if (code == 1) {
                        jObj = new JSONObject(data);
                        JSONArray jArr = jObj.getJSONArray("list");
                        totalCount = jObj.getInt("count");
                        if (jArr != null && jArr.length() > 0) {
                            for (int i = 0; i < jArr.length(); i++) {
                                LoginRecord record = LoginRecord.parse(jArr.getJSONObject(i));
                                if (record != null)
                                    recordAdapter.addRecord(record);
                            }
                            page++;
                            // A short page is the last one. For 20 records the pages hold 8, 8 and
                            // 4, so load-more is switched off after the third.
                            if (jArr.length() < 8) {
                                listView.setPullLoadEnable(false);
                                listView.getFooterView().setState(XListViewFooter.STATE_NO_MORE);
                                recordAdapter.setLoadFinished(true);
                            }
                            // 同一天的记录只标记一次日期
                            records = recordAdapter.getRecords();
                            // Compares each record with the one before. For dates [A, A, B] only
                            // the second is marked, and the first record of each date stays
                            // unmarked.
                            for (int i = 0; i < records.size(); i++) {
                                if (i > 0) {
                                    LoginRecord previousLR = records.get(i - 1);
                                    LoginRecord currentLR = records.get(i);

                                    if (previousLR.getDate().equals(currentLR.getDate())) {
                                        currentLR.setMarked(true);
                                    }
                                }
                            }
                            recordAdapter.setRecords(records);
                            emptyView.changeEmptyViewState(2);
                        } else if (page == 1) {
                            emptyView.changeEmptyViewState(3);
                        } else {
                            emptyView.changeEmptyViewState(2);
                            listView.setPullLoadEnable(false);
                            listView.getFooterView().setState(XListViewFooter.STATE_NO_MORE);
                        }
                    } else {
                        // A non-success code shows the empty state on page 1, or a failure footer
                        // on later pages.
                        if (page == 1) {
                            emptyView.changeEmptyViewState(3);
                        } else {
                            listView.getFooterView().setState(XListViewFooter.STATE_LOAD_FAILURE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse error is handled like a request failure.
                    failedOnError(code, "Json" + ZenvoNoPaySDK.getString("af_parse_exception"));
                }

            }

            @Override
            public void failedOnError(int errorCode, String msg) {
                listView.stopLoadMore();
                LogUtil.i(tag, "s----没有消息数据");
                // On page 1 the empty view shows state 3 with network or 1 without; later pages
                // only set the footer, leaving page unchanged.
                if (page == 1) {
                    if (CommonUtil.isNetworkAvailable(LoginRecordActivity.this)) {
                        emptyView.changeEmptyViewState(3);
                    } else {
                        emptyView.changeEmptyViewState(1);
                    }
                } else {
                    listView.getFooterView().setState(XListViewFooter.STATE_LOAD_FAILURE);
                }
            }
        });
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Stops requests once every record the server counted is loaded.
        if(totalCount > records.size()){
            loadRecords();
        }
    }

    @Override
    public void onNetErrorClick(View v) {
        // Nothing loaded yet (the first page failed) or more records than loaded.
        if (records.isEmpty() || totalCount > records.size()) {
            emptyView.changeEmptyViewState(0);
            loadRecords();
        }
    }
}

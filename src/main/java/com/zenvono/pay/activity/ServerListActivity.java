/*
 * Base for screens that fill one list from a single server call: a subclass supplies the request,
 * the per-item parser and the display, and onLoadData wires them together. inflateList must run
 * before onLoadData, because onLoadData and both callbacks use the emptyView field it sets. Each
 * load first sets the empty view to state 0. The reply is then parsed into a list that is passed
 * to show even when parsing fails. A tap on the empty view's network-error control starts the same
 * load again.
 */
package com.zenvono.pay.activity;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen whose list shows what one server action answers; code 1 carries the items as a JSON array.
 */
public abstract class ServerListActivity<T> extends BaseActivity implements EmptyView.NetErrorClickListener {

    /**
     * Set only by inflateList, and null until then.
     */
    protected EmptyView emptyView;

    /** Inflates the layout; its list shows the adapter, or the empty view while that has nothing. */
    protected View inflateList(String layoutName, ListAdapter adapter) {
        View v = inflateViewByXML(layoutName);
        ListView listView = (ListView) findViewByName(v, "anfan_list");
        emptyView = (EmptyView) findViewByName(v, "empty_view");
        emptyView.setNetErrorListener(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        return v;
    }

    /**
     * Starts the server call; the subclass must pass the given callback on, or the reply never
     * reaches the parser and the empty view state.
     */
    protected abstract void request(BaseRequestCallback callback);

    /**
     * Turns one element of the reply array into an item; a JSONException thrown here ends parsing
     * for the whole reply.
     */
    protected abstract T parse(JSONObject item) throws JSONException;

    protected abstract void show(List<T> items);

    @Override
    protected void onLoadData() {
        emptyView.changeEmptyViewState(0);
        request(new BaseRequestCallback(this) {
            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void onBusinessResult(int code, String data) {
                List<T> items = new ArrayList<T>();
                try {
                    if (code == 1) {
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            // A JSONException on any element stops the loop, so show receives only
                            // the items parsed before it; e.g. a bad third element leaves two
                            // items.
                            items.add(parse(array.getJSONObject(i)));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                show(items);
                // Any code other than 1 also reaches this line with an empty list, so it gets
                // state 3, exactly like an empty array.
                emptyView.changeEmptyViewState(items.isEmpty() ? 3 : 2);
            }

            @Override
            public void failedOnError(int code, String msg) {
                // A failure gives state 3 when a network is available and state 1 when none is.
                emptyView.changeEmptyViewState(CommonUtil.isNetworkAvailable(ServerListActivity.this) ? 3 : 1);
            }
        });
    }

    @Override
    public void onNetErrorClick(View v) {
        onLoadData();
    }
}

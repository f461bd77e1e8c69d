package com.zenvono.pay.activity;

import android.view.View;
import android.widget.ListView;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.pay.adapter.GameAdapter;
import com.zenvono.pay.entity.GameInfo;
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
 * The recommended games, each with its download button. Code 1 carries them as a JSON array.
 */
public class MoreGameActivity extends BaseActivity implements EmptyView.NetErrorClickListener {

    private EmptyView emptyView;
    private GameAdapter adapter;

    @Override
    public String getAnfanTitle() {
        return getString("af_more_game");
    }

    @Override
    public View onCreateView() {
        View v = inflateViewByXML("activity_more_game");
        ListView listView = (ListView) findViewByName(v, "anfan_list");
        emptyView = (EmptyView) findViewByName(v, "empty_view");
        emptyView.setEmptyText(getString("af_game_no_data"));
        emptyView.setNetErrorListener(this);
        adapter = new GameAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        return v;
    }

    @Override
    protected void onLoadData() {
        emptyView.changeEmptyViewState(0);
        ServerApi.getGameList(ParamsMap.builder(ApiHelper.protocol).create(), null, new BaseRequestCallback(this) {
            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void onBusinessResult(int code, String data) {
                List<GameInfo> games = new ArrayList<GameInfo>();
                try {
                    if (code == 1) {
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            games.add(GameInfo.fromJson(array.getJSONObject(i)));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // setGames does not refresh the list itself.
                adapter.setGames(games);
                adapter.notifyDataSetChanged();
                emptyView.changeEmptyViewState(games.isEmpty() ? 3 : 2);
            }

            @Override
            public void failedOnError(int code, String msg) {
                emptyView.changeEmptyViewState(NetworkUtil2.isNetworkAvailable(MoreGameActivity.this) ? 3 : 1);
            }
        });
    }

    @Override
    public void onNetErrorClick(View v) {
        onLoadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.unregister();
    }
}

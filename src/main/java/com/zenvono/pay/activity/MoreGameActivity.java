/*
 * Fills ServerListActivity's list from the game-list endpoint, sending a parameter map that holds
 * only the protocol. parse turns each item of the answer into a GameInfo, and show passes the list
 * to the adapter. Unlike the card screen, it sets its own empty text and unregisters the adapter
 * in onDestroy.
 */
package com.zenvono.pay.activity;

import android.view.View;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.pay.adapter.GameAdapter;
import com.zenvono.pay.entity.GameInfo;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recommended games, each with its download button.
 */
public class MoreGameActivity extends ServerListActivity<GameInfo> {

    private GameAdapter adapter;

    @Override
    public String getAnfanTitle() {
        return getString("af_more_game");
    }

    @Override
    public View onCreateView() {
        adapter = new GameAdapter(this);
        View v = inflateList("activity_more_game", adapter);
        // emptyView is inherited and is used only after inflateList has run, so the text is set
        // afterwards.
        emptyView.setEmptyText(getString("af_game_no_data"));
        return v;
    }

    @Override
    protected void request(BaseRequestCallback callback) {
        ServerApi.getGameList(ParamsMap.builder(ApiHelper.protocol).create(), null, callback);
    }

    @Override
    protected GameInfo parse(JSONObject item) throws JSONException {
        return GameInfo.fromJson(item);
    }

    @Override
    protected void show(List<GameInfo> games) {
        // setGames does not refresh the list itself.
        adapter.setGames(games);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the adapter once the base class has handled destruction.
        adapter.unregister();
    }
}

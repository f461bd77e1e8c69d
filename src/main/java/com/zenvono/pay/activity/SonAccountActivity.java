/*
 * Shows the current user's sub-accounts in a list and lets the user create, switch to or log out
 * of them. loadSonAccounts fetches the list from the server when the view is built, and again when
 * the user taps the network-error view. It adds rows through the adapter, and it sets the creation
 * footer and the optional download footer by comparing sonAccounts with the allowance stored in
 * SdkConfig. createSonAccount appends one account and drops the creation footer once the allowance
 * is reached. Tapping a switchable row opens a confirm dialog that records the chosen id on the
 * shared UserInfo and closes every BaseActivity.
 */
package com.zenvono.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.utils.PhoneUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.SdkConfig;
import com.zenvono.pay.adapter.SubAccountAdapter;
import com.zenvono.pay.listener.ConfirmListener;
import com.zenvono.pay.dialog.ConfirmDialog;
import com.zenvono.pay.entity.SubAccount;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.pay.view.EmptyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonAccountActivity extends BaseActivity implements AdapterView.OnItemClickListener, EmptyView.NetErrorClickListener {

    /**
     * Checked with PhoneUtil.isInstalled after a successful load that returns rows; clicking the
     * footer image opens SdkConfig.getAfDownloadUrl.
     */
    private final String alarmPackageName = "com.game.alarm";//未安装该包时显示下载脚布局
    private EmptyView emptyView;
    private ListView accountListView;
    private SubAccountAdapter accountAdapter;
    private List<SubAccount> sonAccounts;
    private ImageView footerImage;
    private LinearLayout footerLayout;
    private Button createButton, logoutButton;
    /**
     * Read once when the activity is constructed; onItemClick compares nicknames against it, and
     * the switch dialog writes the chosen id into it.
     */
    UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();
    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySDK.getString("anfan_change_account");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerBackgroundWhite();
    }

    @Override
    public View onCreateView() {
        // The footer views are inflated detached here and only attached later by the load
        // callback, once the server has said how many accounts exist and how many are allowed.
        View view = this.getLayoutInflater().inflate(
                ResUtil.getLayoutId(this, "activity_son_account"), null);
        accountListView = (ListView) view.findViewById(ResUtil.getId(this,
                "anfan_list"));
        emptyView = (EmptyView) view.findViewById(ResUtil.getId(this, "empty"));
        emptyView.setEmptyText(ZenvoNoPaySDK.getString("af_sub_id"));
        emptyView.setNetErrorListener(this);
        // The size checks in both server callbacks read this same list object that is handed to
        // the adapter.
        sonAccounts = new ArrayList<SubAccount>();
        accountAdapter = new SubAccountAdapter(this, sonAccounts);
        accountListView.setAdapter(accountAdapter);
        // Inflated against the list for layout params but with attachToRoot false, so it stays off
        // screen until addFooterView.
        footerLayout = (LinearLayout) getLayoutInflater().inflate(ResUtil.getLayoutId(this,"item_son_account_footer"), accountListView,false);
        createButton = (Button) footerLayout.findViewById(ResUtil.getId(this, "btn_create_son_account"));
        // The logout button sits in the main layout rather than in the footer, so it is visible
        // whatever the load result.
        logoutButton = (Button) findViewByName(view, "btn_logout_traffic");
        createButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        accountListView.setOnItemClickListener(this);
        footerImage = (ImageView) getLayoutInflater().inflate(ResUtil.getLayoutId(this,"footer_son_account"), accountListView,false);
        footerImage.setOnClickListener(this);
        // The first load starts before the view is returned, so the empty view can switch state as
        // soon as the request begins.
        loadSonAccounts();
        return view;
    }

    @Override
    protected void initViews() {
    }

    /**
     * Drives the empty view through its states: 0 when the request begins, 1 on failure, on parse
     * errors or on any code other than 1, 2 when rows arrive and 3 when the list is empty.
     */
    protected void loadSonAccounts() {
        ParamsMap params = ParamsMap.builder(ApiHelper.protocol).create();
        ServerApi.userSubList(params, null, new BaseRequestCallback(
                SonAccountActivity.this) {

            @Override
            public void onBusinessResult(int code, String message) {
                if (code == 1) {
                    try {
                        JSONObject resData = new JSONObject(message);
                        // allow_num is stored globally in SdkConfig, and both the footer decisions
                        // here and the removal check in createSonAccount read it back.
                        SdkConfig.setAllowSubNum(resData.getInt("allow_num"));
                        JSONArray arrayData = resData.getJSONArray("data");
                        // A missing "data" key throws JSONException from getJSONArray, so that
                        // case ends in failedOnError rather than reaching the empty branch.
                        if (arrayData != null && arrayData.length() > 0) {
                            for (int i = 0; i < arrayData.length(); i++) {
                                SubAccount subAccount = SubAccount.fromJson(arrayData.getJSONObject(i));
                                if (subAccount != null) {
                                    accountAdapter.add(subAccount);
                                }
                            }
                            //子账号数量未达上限时才添加创建按钮的脚布局
                            if(sonAccounts.size() < SdkConfig.getAllowSubNum()){
                                // Example: with allow_num 3 and two rows, 2 < 3 adds the footer,
                                // while three rows skip it. It is added with isSelectable false,
                                // so it is not selectable as a list item.
                                accountListView.addFooterView(footerLayout,null,false);
                            }
                            if(!PhoneUtil.isInstalled(getActivity(), alarmPackageName)){
                                // Unlike the creation footer, this one is added with the default
                                // selectable setting, but its click is handled by its own listener
                                // in onMyClick.
                                accountListView.addFooterView(footerImage);
                            }
                            accountAdapter.notifyDataSetChanged();
                            emptyView.changeEmptyViewState(2);
                        } else {
                            // No sub-account yet: the footer still offers to create the first one.
                            if (SdkConfig.getAllowSubNum() > 0) {
                                // With zero accounts, any allowance above zero means room for at
                                // least one, so this check is the same as the size comparison in
                                // the other branch.
                                accountListView.addFooterView(footerLayout, null, false);
                            }
                            emptyView.changeEmptyViewState(3);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure is routed to failedOnError so the user sees the same
                        // state 1 as a network failure.
                        failedOnError(code, "Json"
                                + ZenvoNoPaySDK.getString("af_parse_exception"));
                    }
                } else {
                    emptyView.changeEmptyViewState(1);
                }
            }

            @Override
            public void failedOnError(int code, String message) {
                emptyView.changeEmptyViewState(1);
            }
            
            @Override
            public void beginOnNetWork() {
                emptyView.changeEmptyViewState(0);
            }
        });
    }

    @Override
    protected void onMyClick(View v) {
        // Dispatch is by view identity; these three views are the only ones given this activity as
        // a click listener here.
        if (v == createButton) {
            createSonAccount();
        } else if (v == logoutButton){
            showExitDialog();
        } else if (v == footerImage) {
            CommonUtil.openUrl(this, SdkConfig.getAfDownloadUrl());
        }
    }

    @Override
    public void onNetErrorClick(View v) {
        // The loading state is set before the reload so the error view is replaced at once, ahead
        // of the callback's own beginOnNetWork.
        emptyView.changeEmptyViewState(0);
        loadSonAccounts();
    }

    /**
     * Asks the server to create one sub-account and parses the response object itself as that
     * account. The failure and start callbacks are empty, so apart from the toast for a code other
     * than 1 the user gets no feedback.
     */
    private void createSonAccount() {
        ParamsMap params = ParamsMap.builder(ApiHelper.protocol).create();
        ServerApi.newUserSub(params, null, new BaseRequestCallback(SonAccountActivity.this) {
            @Override
            public void onBusinessResult(int code, String message) {
                if (code == 1) {
                    try {
                        JSONObject resData = new JSONObject(message);
                        SubAccount subAccount = SubAccount.fromJson(resData);
                        if (subAccount != null) {
                            accountAdapter.add(subAccount);
                            accountAdapter.notifyDataSetChanged();
                            emptyView.changeEmptyViewState(2);
                            // Equality means the footer goes only when the count lands exactly on
                            // the allowance. Example: allow 3, two existing, one created gives 3
                            // == 3, so the footer is removed; the adapter has already been
                            // notified above.
                            if(sonAccounts.size() == SdkConfig.getAllowSubNum())
                                accountListView.removeFooterView(footerLayout); //移除布局
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Here failedOnError has an empty body, so a parse failure only prints the
                        // stack trace.
                        failedOnError(code, "Json" + ZenvoNoPaySDK.getString("af_parse_exception"));
                    }
                 } else {
                    showShortToast(message);
                }
            }

            @Override
            public void beginOnNetWork() {
            }

            @Override
            public void failedOnError(int code, String message) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions past the last account belong to footer rows and are ignored.
        if (position <= (sonAccounts.size() - 1)) {
            SubAccount subAccount = accountAdapter.getAccount(position);
            // The current sub-account, matched by nickname, and accounts whose status is 1 are not
            // offered for switching.
            if (!subAccount.getNickname().equals(userInfo.getSub_nickname())
                    && subAccount.getStatus() != 1) {
                showChangeAccountDialog(
                        subAccount.getId());
            }
        }
    }

    /**
     * 切换子账号对话框
     */
    public void showChangeAccountDialog(final String subId) {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), null,
                ZenvoNoPaySDK.getString("af_no"),
                ZenvoNoPaySDK.getString("af_yes"));
        dialog.setMessage(getString("son_account_change_hint"));
        dialog.setConfirmListener(new ConfirmListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
                // Order matters: the id is stored on the shared UserInfo and every BaseActivity is
                // finished before the SDK listener's onChangeUser is called.
                userInfo.setSwitchSubId(subId);
                BaseActivity.finishAll();
                if(ZenvoNoPaySDK.getInstance().getSdkListener() != null)
                    ZenvoNoPaySDK.getInstance().getSdkListener().onChangeUser();
            }
        });
        // The dialog is shown only while the activity is still available; otherwise it is built
        // but never displayed.
        if (getActivity().activityIsAvailable())
            dialog.show();
    }

    /**
     * 注销对话框
     */
    public void showExitDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(getActivity(), null,
                ZenvoNoPaySDK.getString("af_cancel"),
                ZenvoNoPaySDK.getString("af_affirm"));
        dialog.setMessage(getString("son_account_exit"));
        dialog.setConfirmListener(new ConfirmListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                dialog.dismiss();
                // Confirming hands the whole account change to the SDK, passing this activity as
                // the context.
                ZenvoNoPaySDK.getInstance().changeAccount(
                        SonAccountActivity.this.getActivity());
            }
        });
        if (getActivity().activityIsAvailable())
            dialog.show();
    }
}

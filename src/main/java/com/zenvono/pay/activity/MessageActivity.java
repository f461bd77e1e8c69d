/*
 * Shows the signed-in user's message list, fetched page by page from the server, and lets the user
 * open, select, delete or mark messages read. loadMessages appends each page to the shared
 * messages list, advances page, and sets allLoaded once a short or empty page arrives. A long
 * press enters edit mode. getSelectedTitle then rebuilds selectedIds and selectedCount from the
 * per-message selected flags, and deleteMessages and markAsRead send them. The selectAll flag and
 * allLoaded together decide whether a request names ids or asks the server to act on everything.
 * Opening an unread message lowers the float-ball badge and sends a read receipt, which is retried
 * through handler until the server answers with code 1.
 */
package com.zenvono.pay.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.lib.network.ParamsMap;
import com.zenvono.lib.network.RequestCallback;
import com.zenvono.lib.utils.LogUtil;
import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.FloatBallManager;
import com.zenvono.pay.adapter.MessageListAdapter;
import com.zenvono.pay.listener.ConfirmListener;
import com.zenvono.pay.dialog.ConfirmDialog;
import com.zenvono.pay.entity.MessageInfo;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.net.ApiHelper;
import com.zenvono.pay.net.BaseRequestCallback;
import com.zenvono.pay.net.ServerApi;
import com.zenvono.pay.utils.CommonUtil;
import com.zenvono.pay.utils.ResUtil;
import com.zenvono.pay.view.EmptyView;
import com.zenvono.pay.view.LoadingDialog;
import com.zenvono.pay.view.XListView;
import com.zenvono.pay.view.XListViewFooter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own list item click, list item long-click, empty-view retry and list pull
 * listener, so every user action on the list comes back into this class.
 */
public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, EmptyView.NetErrorClickListener, XListView.IXListViewListener {


    private XListView listView;
    private MessageListAdapter adapter;
    /**
     * Backs the adapter directly: the list is mutated in place and notifyDataSetChanged is called,
     * and it is never replaced.
     */
    private List<MessageInfo> messages; // 消息集合
    private MessageInfo currentMessage;// 当前点击的消息

    private RelativeLayout operateLayout;
    private TextView deleteView, markReadView; // "删除"按钮，“标记已读”按钮
    private TextView checkAllView, editView; // “全选”按钮，“编辑”按钮

    private LoadingDialog loadingDialog;
    private int selectedCount; // 被选中的消息个数
    /**
     * Holds ids in the form "[id1,id2]", built by getSelectedTitle. It is only current after that
     * method has run since the last change to the selection.
     */
    private String selectedIds; // 被选中消息的ID组成的字符串
    /**
     * Starts at 1 and rises only after a non-empty successful page, so a failed request retries
     * the same page.
     */
    private int page = 1; // 当前页面
    private final int pageSize = 10;// 默认每页显示10条
    private boolean allLoaded; // 消息已全部加载：只有这时"全选"才是服务器上的全部消息


    UserInfo userInfo = ZenvoNoPaySDK.getInstance().getUserInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public String getAnfanTitle() {
        return ZenvoNoPaySDK.getString("af_msg_center");
    }

    @Override
    public View onCreateView() {

        // Layout and view ids are looked up by name at runtime through ResUtil, not through
        // generated R constants.
        View view = getLayoutInflater().inflate(
                ResUtil.getLayoutRes(this, "activity_msg"), null);

        initViews(view);

        // 请求消息列表
        loadMessages();

        return view;
    }

    EmptyView emptyView;

    private void initViews(View view) {
        listView = (XListView) view.findViewById(ResUtil.getIdRes(this, "anfan_list"));
        listView.setXListViewListener(this);

        emptyView = (EmptyView) view.findViewById(ResUtil.getIdRes(this, "empty_view"));
        emptyView.setNetErrorListener(this);

        emptyView.setEmptyText(ZenvoNoPaySDK.getString("af_msg"));

        // The list shows emptyView on its own whenever the adapter holds no rows.
        listView.setEmptyView(emptyView);
        // 初始化时，设置不能下拉刷新
        listView.setPullRefreshEnable(false);
        // State 0 is the state set just before each request is sent, here and in onLoadMore and
        // onNetErrorClick.
        emptyView.changeEmptyViewState(0);

        messages = new ArrayList<MessageInfo>();
        adapter = new MessageListAdapter(this, messages);
        listView.setAdapter(adapter);


        operateLayout = (RelativeLayout) findViewByName(view, "rl_operate");
        markReadView = (TextView) findViewByName(view, "tv_mark_read");
        deleteView = (TextView) findViewByName(view, "tv_delete");
        checkAllView = getTitleLeftText();
        editView = getTitleRightText();


        editView.setOnClickListener(this);
        checkAllView.setOnClickListener(this);
        markReadView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        // Registering a listener, even null, marks the bar clickable, so taps on the action bar
        // are consumed and do not reach the list behind it.
        operateLayout.setOnClickListener(null);

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(ZenvoNoPaySDK.getString("af_submission"));
        loadingDialog.setCanceledOnTouchOutside(false);
        // Back can close the submitting dialog, but a touch outside it cannot.
        loadingDialog.setCancelable(true);
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    protected void loadMessages() {
        ParamsMap params = ParamsMap.builder(ApiHelper.protocol).put("page", String.valueOf(page))
                .put("count", String.valueOf(pageSize)).create();

        // All UI updates below run in the callback, and code 1 is the only code treated as
        // success.
        ServerApi.getMessages(params, null, new BaseRequestCallback(this) {
            @Override
            public void onBusinessResult(int code, String result) {
                // The footer's loading state is stopped first on every business result, whether or
                // not the page parses.
                listView.stopLoadMore();
                LogUtil.e(tag, "\u6d88\u606f\u5217\u8868\uff1a" + result);
                try {
                    if (code == 1) {
                        List<MessageInfo> messageList = MessageInfo.parseMessages(code, result);
                        if (messageList != null && messageList.size() > 0) {
                            emptyView.changeEmptyViewState(2);
                            messages.addAll(messageList);
                            adapter.notifyDataSetChanged();
                            // The next onLoadMore call asks for the following page. For example,
                            // after page 1 returns 10 items, page becomes 2.
                            page++;

                            // 如果返回的集合不足一页，则禁止上拉刷新
                            if (messageList.size() < pageSize) {
                                // A short page means nothing is left on the server. For example, 7
                                // items on a page of 10 set allLoaded, which lets "select all"
                                // stand for every message on the server.
                                allLoaded = true;
                                listView.setPullLoadEnable(false);
                                listView.getFooterView().setState(XListViewFooter.STATE_NO_MORE);
                            }
                        } else {
                            // Failures and empty results are shown differently on page 1: the
                            // whole screen switches to the empty state. On later pages only the
                            // footer changes, so rows already loaded stay visible.
                            if (page == 1) {
                                // 第一页无数据，即显示消息为空样式
                                emptyView.changeEmptyViewState(3);
                            } else {
                                emptyView.changeEmptyViewState(2);

                                // 消息已全部加载
                                allLoaded = true;
                                listView.setPullLoadEnable(false);
                                listView.getFooterView().setState(XListViewFooter.STATE_NO_MORE);
                            }
                        }
                    } else {
                        if (page == 1) {
                            emptyView.changeEmptyViewState(3);
                        } else {
                            listView.getFooterView().setState(XListViewFooter.STATE_LOAD_FAILURE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure is routed through the same path as a network failure.
                    failedOnError(code, "Json" + ZenvoNoPaySDK.getString("af_parse_exception"));
                }
            }


            @Override
            public void beginOnNetWork() {
                // do nothing
            }

            @Override
            public void failedOnError(int code, String msg) {
                LogUtil.i(tag, "s----\u6ca1\u6709\u6d88\u606f\u6570\u636e");
                if (page == 1) {
                    // 第一页无数据，即显示消息为空样式
                    if (CommonUtil.isNetworkAvailable(MessageActivity.this)) {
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

    /**
     * True means the next press of the check-all button selects every loaded message. False means
     * everything has just been selected and the next press clears the selection.
     */
    private boolean selectAll = true; // 默认设置的是全选

    @Override
    protected void onMyClick(View view) {
        if (view == checkAllView) {
            // 若处于编辑状态时，点击“全选”，则对消息item进行更新操作
            for (int i = 0; i < messages.size(); i++) {
                messages.get(i).setSelected(selectAll);
            }
            selectAll = !selectAll;
            checkAllView.setText(selectAll ? getString("check_all") : getString("select_none"));
            adapter.notifyDataSetChanged();
            // Re-applying the current mode recomputes the title, selectedIds, selectedCount and
            // the enabled state of both action buttons from the new selection.
            setEditMode(adapter.isEditMode());
        } else if (view == deleteView) {
            final ConfirmDialog dialog = new ConfirmDialog(this, getString("del_msg_hint_title"), null, getString("af_delete"));
            dialog.setMessage(getString("del_msg_hint_content"));
            dialog.setConfirmListener(new ConfirmListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    // 删除选中的item项
                    deleteMessages();
                }

                @Override
                public void onCancel() {
                    dialog.dismiss();
                }
            }).show();
        } else if (view == markReadView) {
            // 标记已读
            markAsRead();
        } else if (view == editView) {
            // Flips edit mode, so this button both enters and leaves it.
            exitEditMode();
        }
    }

    /**
     * Flips the adapter's edit mode and clears every selection. It also resets selectAll,
     * selectedCount and both buttons, so the next edit session starts from nothing selected.
     */
    private void exitEditMode() {
        listView.setPullLoadEnable(true);
        adapter.setEditMode(!adapter.isEditMode());
        setEditMode(adapter.isEditMode());
        for (int i = 0; i < messages.size(); i++) {
            messages.get(i).setSelected(false);
        }
        selectAll = true;
        adapter.notifyDataSetChanged();
        selectedCount = 0;
        enableDeleteButton();
        enableMarkReadButton();
    }

    /**
     * 删除消息的请求
     */
    private void deleteMessages() {
        LogUtil.e("MessageActivity", "\u5220\u9664\u6d88\u606f");
        ParamsMap.Builder builder = new ParamsMap.Builder(ApiHelper.protocol);
        // Ids are sent unless the user chose "select all" and every page is loaded. Only then does
        // delete_all=1 cover messages the client has, with nothing left on the server unfetched.
        // For example, with allLoaded false, "select all" still sends just the loaded ids.
        if (selectAll || !allLoaded) {
            builder.put("id_list", selectedIds);
        } else {
            builder.put("delete_all", "1");
        }
        ServerApi.deleteMsg(builder.create(), null, new BaseRequestCallback(this) {
            @Override
            public void onBusinessResult(int code, String result) {

                // The dialog is dismissed only while activityIsAvailable() holds, both on success
                // and on network failure.
                if (activityIsAvailable()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                if (code == 1) {

                    if (selectAll || !allLoaded) {

                        int selectedUnread = 0;
                        // Removal goes through the iterator so items can be dropped during the
                        // walk. Unread ones are counted so the badge can be reduced by the same
                        // amount.
                        Iterator<MessageInfo> it = messages.iterator();
                        while (it.hasNext()) {
                            MessageInfo message = it.next();
                            if (message.isSelected()) {
                                it.remove();
                                // 统计被删除的未读消息数
                                if (!message.isRead()) {
                                    selectedUnread++;
                                }
                            }
                        }


                        if (messages.isEmpty()) {
                            emptyView.changeEmptyViewState(3);
                        }


                        LogUtil.e(tag, "\u5220\u9664\u5b8c\u6210\u4e4b\u540e\u7684\u96c6\u5408" + messages.toString());
                        //刷新红点数量
                        int unreadCounts = FloatBallManager.getInstance().getMessageCount();
                        // The badge is only lowered when it holds at least as many as were
                        // removed. For example, a badge of 5 after deleting 2 unread becomes 3,
                        // while a badge of 1 stays 1.
                        if (unreadCounts >= selectedUnread) {
                            FloatBallManager.getInstance().setMessageCount(unreadCounts - selectedUnread);
                        }

                    } else {
                        // Empties the whole list to match delete_all on the server, and the badge
                        // drops to 0.
                        messages.removeAll(messages);
                        emptyView.changeEmptyViewState(3);
                        FloatBallManager.getInstance().setMessageCount(0);
                    }

                    // Edit mode is left only after a successful result. A failed code shows the
                    // server's text, and selection and edit mode stay as they were.
                    FloatBallManager.getInstance().refreshNewCounts();
                    exitEditMode();
                } else {
                    showShortToast(result);
                }
            }

            @Override
            public void beginOnNetWork() {
                if (activityIsAvailable()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void failedOnError(int code, String msg) {

                if (activityIsAvailable()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });

    }


    private void markAsRead() {
        LogUtil.e("MessageActivity", "\u6807\u8bb0\u6d88\u606f\u5df2\u8bfb");
        ParamsMap.Builder builder = new ParamsMap.Builder(ApiHelper.protocol);
        // Uses the same ids-or-everything rule as deleteMessages, with read_all=1 in place of
        // delete_all.
        if (selectAll || !allLoaded) {
            builder.put("id_list", selectedIds);
        } else {
            builder.put("read_all", "1");
        }
        ServerApi.markMsgRead(builder.create(), null, new BaseRequestCallback(this) {
            @Override
            public void onBusinessResult(int code, String result) {

                if (activityIsAvailable()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                if (code == 1) {

                    int selectedUnread = 0;

                    // Unread selected messages must be counted before the next loop marks them
                    // read, or the count would always be zero.
                    for (int i = 0; i < messages.size(); i++) {

                        if (messages.get(i).isSelected()) {
                            if (!messages.get(i).isRead()) { //判断该条目 是否已读
                                selectedUnread++;
                            }
                        }
                    }

                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).isSelected()) {
                            messages.get(i).setRead(true);
                        }
                    }

                    // In the read_all case the badge goes straight to 0, and otherwise it drops by
                    // the counted unread messages under the same no-negative guard as deletion.
                    if (selectAll || !allLoaded) {
                        //刷新红点数量
                        int unreadCounts = FloatBallManager.getInstance().getMessageCount();
                        if (unreadCounts >= selectedUnread) {
                            FloatBallManager.getInstance().setMessageCount(unreadCounts - selectedUnread);
                        }
                    } else {
                        FloatBallManager.getInstance().setMessageCount(0);
                    }
                    FloatBallManager.getInstance().refreshNewCounts();
                    exitEditMode();
                } else {
                    showShortToast(result);
                }
            }

            @Override
            public void beginOnNetWork() {
                if (activityIsAvailable()) {
                    loadingDialog.show();
                }
            }

            @Override
            public void failedOnError(int code, String msg) {

                if (activityIsAvailable()) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // 不支持下拉刷新
    }

    @Override
    public void onLoadMore() {
        // 加载更多
        emptyView.changeEmptyViewState(0);
        // Requests the page number left by the last successful load.
        loadMessages();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // List positions are one ahead of indexes in messages, so position 1 maps to
        // messages.get(0). The same offset is used in onItemLongClick.
        if (adapter.isEditMode()) {
            LogUtil.e("MessageActivity", "\u9009\u4e2d\u7684\u4f4d\u7f6e\u6d88\u606f\u7684\u5df2\u8bfb\u60c5\u51b5" + messages.get(position - 1).isRead());
            messages.get(position - 1).setSelected(!messages.get(position - 1).isSelected());// 取反
            // getSelectedTitle runs here for its side effects: it rebuilds selectedIds and
            // selectedCount from the toggled flag before the checks below use selectedCount.
            setTitleText(adapter.isEditMode() ? getSelectedTitle(): getString("af_msg_center"));
            adapter.setMessages(messages);

            // 如果列表中的内容有变化，全选标记要跟着变化
            if (!selectAll) {
                selectAll = selectAll ? false : true;
                checkAllView.setText(selectAll ? getString("check_all") : getString("select_none"));
            } else if (selectedCount == messages.size()) {
                selectAll = selectAll ? false : true;
                checkAllView.setText(selectAll ? getString("check_all") : getString("select_none"));
            }

        } else {
            currentMessage = messages.get(position - 1);
            // Only a message that was unread lowers the badge and sends a receipt. The badge never
            // goes below 0 because of the > 0 check.
            if (!currentMessage.isRead()) {
                // 减少浮标上的消息红点数量
                int unreadCounts = FloatBallManager.getInstance().getMessageCount();
                if (unreadCounts > 0) {
                    FloatBallManager.getInstance().setMessageCount(unreadCounts - 1);
                    FloatBallManager.getInstance().refreshNewCounts();
                }
                sendReadReceipt();
            }
            currentMessage.setRead(true); // 设置已读

            messages.set(position - 1, currentMessage);
            // Type 1 opens url in WebActivity, type 2 passes the message content as HTML to
            // MessageDetailsActivity, and type 3 opens url full screen. Any other type is only
            // marked read.
            if (currentMessage.getType() == 1) {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", currentMessage.getUrl());
                intent.putExtra("title", currentMessage.getTitle());
                startActivity(intent);
            } else if (currentMessage.getType() == 2) {
                Intent intent = new Intent(this, MessageDetailsActivity.class);
                intent.putExtra("html", currentMessage.getContent());
                intent.putExtra("content_title", currentMessage.getTitle());
                startActivity(intent);
            } else if (currentMessage.getType() == 3) {
                Intent intent = new Intent(this, FullScreenWebActivity.class);
                intent.putExtra("url", currentMessage.getUrl());
                intent.putExtra("title", currentMessage.getTitle());
                startActivity(intent);
            }

            // The row is redrawn 500 ms later rather than right away.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            }, 500);
        }
    }

    /**
     * Created with no Looper argument, so it runs on the thread that builds the activity. Message
     * 0xFF is the read-receipt retry signal.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0XFF) {
                sendReadReceipt();
            }
        }
    };

    /**
     * Reports currentMessage as read with error toasts turned off. Every retry reads
     * currentMessage again when it fires, so it reports whichever message was clicked last.
     */
    public void sendReadReceipt() {
        if (currentMessage != null) {

            ParamsMap params = ParamsMap.builder(ApiHelper.protocol)
                    .put("message_id", currentMessage.getId())
                    .put("type", "message")
                    .create();
            ApiHelper.ErrorToastConfig config = new ApiHelper.ErrorToastConfig();
            config.setToastEnabled(false);
            ServerApi.setMessageRead(params, config, new RequestCallback<String>() {
                @Override
                public void succeedOnResult(String result) {
                    handleResponse(result);
                }

                @Override
                public void beginOnNetWork() {
                }

                @Override
                public void failedOnError(int errorCode, String errorMsg) {
                    LogUtil.e("MessageActivity", "\u4e0a\u4f20\u670d\u52a1\u5668\u901a\u77e5\u8be5\u6d88\u606f\u5df2\u8bfb\u5931\u8d25,\u8fdb\u884c\u8f6e\u8be2\u5904\u7406");
                    //如果请求还是失败 则轮询请求此接口
                    handler.sendEmptyMessageDelayed(0xff, 500);
                }

                public void handleResponse(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");

                        LogUtil.e("MessageActivity", "\u4e0a\u4f20\u670d\u52a1\u5668\u901a\u77e5\u8be5\u6d88\u606f\u5df2\u8bfb\u6210\u529f" );
                        if (code == 1) {
                            handler.removeMessages(0xff);
                        } else {
                            // A reply with a code other than 1, or one that cannot be parsed as
                            // JSON, is treated as a network failure and so also schedules a retry.
                            failedOnError(0, "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        failedOnError(0, "");
                    }
                }
            });
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending receipt retry so it cannot fire after the screen is gone.
        handler.removeMessages(0xff);
    }

    @Override
    public void onNetErrorClick(View netErrorView) {
        emptyView.changeEmptyViewState(0);
        // The retry view reloads the current page after resetting the empty view to its loading
        // state.
        loadMessages();
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press only enters edit mode and selects the pressed row. In edit mode it returns
        // false and changes nothing.
        if (!adapter.isEditMode()) {
            LogUtil.e(getTag(), "\u8fdb\u5165\u7f16\u8f91\u72b6\u6001");
            adapter.setEditMode(!adapter.isEditMode());
            messages.get(position - 1).setSelected(true);

            if (!messages.get(position - 1).isRead()) {
                enableMarkReadButton();
            } else {
                disableView(markReadView);
            }

            checkAllView.setText(selectAll ? getString("check_all") : getString("select_none"));
            adapter.notifyDataSetChanged();
            // Load-more is turned off while editing, so the list cannot grow under an active
            // selection. exitEditMode turns it back on.
            listView.setPullLoadEnable(false);
            setEditMode(adapter.isEditMode());
            return true;
        }

        return false;
    }

    /**
     * 设置编辑模式的UI
     */
    private void setEditMode(boolean isEditMode) {
        getTitleCloseView().setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        getTitleBackView().setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        checkAllView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        editView.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        operateLayout.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // Calling getSelectedTitle here refreshes selectedIds, selectedCount and the button states
        // every time the mode is applied.
        setTitleText(isEditMode ? getSelectedTitle() : getString("af_msg_center"));
    }

    private String getSelectedTitle() {

        StringBuilder sb = new StringBuilder();
        int count = 0;
        int selectedUnread = 0;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).isSelected()) {
                count++;
                // Ids are joined with commas and wrapped in brackets. For example, selected ids 3
                // and 7 give "[3,7]", and no selection gives "[]".
                sb.append(messages.get(i).getId()).append(",");
                if (!messages.get(i).isRead()) { //判断该条目 是否已读
                    selectedUnread++;
                }
            }
        }
        // Drops the trailing comma left by the loop.
        if (sb.length() > 1) {
            sb.delete(sb.length() - 1, sb.length());
        }
        selectedIds = "[" + sb.toString() + "]";
        selectedCount = count;
        if (selectedCount == 0) {
            // Delete is enabled only when something is selected, and mark-read only when at least
            // one selected message is unread.
            disableView(deleteView);
        } else {
            enableDeleteButton();
        }

        LogUtil.e("MessageActivity", "\u9700\u8981\u4f7f\u7528\u6807\u8bb0\u672a\u8bfb\u7684\u6d88\u606f\u6570\u91cf" + selectedUnread);
        if (selectedUnread == 0) {
            disableView(markReadView);
        } else {
            enableMarkReadButton();
        }

        return getString("already_choice") + count + getString("strip");
    }

    private void disableView(TextView view) {
        // Disabling is done by making the view unclickable and greying its text; the view stays
        // visible.
        view.setClickable(false);
        view.setTextColor(Color.parseColor("#999999"));
    }

    private void enableDeleteButton() {
        deleteView.setClickable(true);
        deleteView.setTextColor(Color.parseColor("#ff3600"));
    }

    private void enableMarkReadButton() {
        markReadView.setClickable(true);
        markReadView.setTextColor(Color.parseColor("#333333"));
    }

    @Override
    public void onBackPressed() {
        // In edit mode, Back leaves edit mode instead of closing the screen.
        if (adapter.isEditMode()) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }
}

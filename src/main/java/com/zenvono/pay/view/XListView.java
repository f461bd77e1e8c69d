/*
 * A ListView with a fixed header at position 0 and a footer that starts loading the next page.
 * Loading begins when scrolling settles with the last position visible, or when the footer is
 * clicked. Both routes go through one guard, so the listener's onLoadMore runs once until
 * stopLoadMore clears the loading flag. The header's content can be hidden without removing the
 * header itself.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zenvono.pay.utils.ResUtil;

/**
 * 带头部（位置 0）和加载更多底部的 ListView；滑到底部或点击底部时加载下一页
 */
public class XListView extends ListView implements AbsListView.OnScrollListener, View.OnClickListener {
    private View headerContent;
    private XListViewFooter footerView;
    private IXListViewListener listener;
    private boolean pullLoadEnable = true;
    private boolean loading;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View header = ResUtil.getLayoutView(context, "view_xlistview_header");
        headerContent = ResUtil.findView(context, header, "xlistview_header_content");
        // Added as not selectable, and being the first header it takes position 0, so data rows
        // start at 1.
        addHeaderView(header, null, false);
        footerView = new XListViewFooter(context);
        footerView.setState(XListViewFooter.STATE_NORMAL);
        footerView.setOnClickListener(this);
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        headerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    /** 关闭后底部仍保留，由调用方设置其状态（如没有更多） */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable) {
            footerView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public void stopLoadMore() {
        if (loading) {
            loading = false;
            footerView.setState(XListViewFooter.STATE_NORMAL);
        }
    }

    public XListViewFooter getFooterView() {
        return footerView;
    }

    private void startLoadMore() {
        // All three must hold: loading allowed, none in flight, and a listener to call. Otherwise
        // the click or scroll is ignored and the footer keeps its state.
        if (pullLoadEnable && !loading && listener != null) {
            loading = true;
            footerView.setState(XListViewFooter.STATE_LOADING);
            listener.onLoadMore();
        }
    }

    @Override
    public void onClick(View v) {
        startLoadMore();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and the footer, so the last position is the footer. With 10
        // rows the count is 12 and the footer is position 11.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvono.pay.utils.ResUtil;

/**
 * 列表空视图，状态：0 加载中，1 网络错误（点击重试），2 隐藏，3 无数据
 */
public class EmptyView extends FrameLayout implements View.OnClickListener {
    private View loadingView, netErrorView, noDataView;
    private TextView emptyText;
    private NetErrorClickListener netErrorListener;

    public interface NetErrorClickListener {
        void onNetErrorClick(View v);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = ResUtil.getLayoutView(context, "empty_view");
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingView = ResUtil.findView(context, view, "loading");
        netErrorView = ResUtil.findView(context, view, "no_net");
        noDataView = ResUtil.findView(context, view, "no_data");
        emptyText = (TextView) ResUtil.findView(context, view, "tv_empty");
        netErrorView.setOnClickListener(this);
    }

    public void setNetErrorListener(NetErrorClickListener listener) {
        this.netErrorListener = listener;
    }

    public void setEmptyText(CharSequence text) {
        emptyText.setText(text);
    }

    public void changeEmptyViewState(int state) {
        setVisibility(state == 2 ? View.GONE : View.VISIBLE);
        loadingView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        netErrorView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        noDataView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (netErrorListener != null) {
            netErrorListener.onNetErrorClick(v);
        }
    }
}

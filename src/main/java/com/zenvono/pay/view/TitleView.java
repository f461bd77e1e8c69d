/*
 * A title bar that inflates the "dialog_title" layout through ResUtil and finds its back view and
 * title text by name. A click on the back view is passed to the OnBackListener that was set, so
 * the owner decides what going back does.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvono.pay.utils.ResUtil;

/**
 * 页面内嵌的标题栏：返回按钮 + 标题
 */
public class TitleView extends RelativeLayout implements View.OnClickListener {
    private View backView;
    private TextView titleText;
    private OnBackListener onBackListener;

    public interface OnBackListener {
        void onBackListener(View v);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with attachToRoot false and then added, so the layout's root becomes a child of
        // this bar.
        View view = LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "dialog_title"), this, false);
        addView(view);
        backView = ResUtil.findView(context, view, "iv_back");
        titleText = (TextView) ResUtil.findView(context, view, "tv_title");
        backView.setOnClickListener(this);
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setTitleText(CharSequence text) {
        titleText.setText(text);
    }

    public void setOnBackListener(OnBackListener listener) {
        this.onBackListener = listener;
    }

    public void setIvBackGone(boolean gone) {
        backView.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, a back click does nothing.
        if (onBackListener != null) {
            onBackListener.onBackListener(v);
        }
    }
}

/*
 * Footer row for a list that switches a hint text and a spinner according to a load state. Both
 * constructors run initView, which inflates the content layout into this LinearLayout and looks up
 * the spinner and the hint. setState, normal and loading then toggle those two views.
 * setBottomMargin and getBottomMargin read and change the margin of the inner content view.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvono.pay.ZenvoNoPaySDK;
import com.zenvono.pay.utils.ResUtil;

/**
 * XListView的底部布局，通过状态改变视图显示
 * 包含正常、准备加载、加载中、加载失败、没有更多内容的状态
 * 
 */
public class XListViewFooter extends LinearLayout {

	/**
	 * State codes accepted by setState; any other value leaves both the spinner and the hint
	 * hidden.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;
	public final static int STATE_LOAD_FAILURE = 3;
	public final static int STATE_NO_MORE = 4;

	private Context mContext;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;

	/**
	 * Last value passed to setState, returned by getStatus; normal() and loading() do not change
	 * it.
	 */
	private int mStatus;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 修改底部布局的显示状态、视图状态
	 * 
	 * @param status
	 */
	public void setState(int status) {
		// Both views are hidden first so each branch only turns on what its state needs:
		// STATE_LOADING shows the spinner and the hint, and the other four states show only the
		// hint.
		mStatus = status;
		mProgressBar.setVisibility(View.INVISIBLE);
		mHintView.setVisibility(View.INVISIBLE);
		if (status == STATE_READY) {
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(ZenvoNoPaySDK.getString("af_hint_load_more"));
		} else if (status == STATE_LOADING) {
			mProgressBar.setVisibility(View.VISIBLE);
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(ZenvoNoPaySDK.getString("af_hint_loading"));
		} else if (status == STATE_NORMAL) {
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(ZenvoNoPaySDK.getString("af_hint_see_more"));
		} else if (status == STATE_LOAD_FAILURE) {
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(ZenvoNoPaySDK.getString("af_hint_load_failed"));
		} else if (status == STATE_NO_MORE) {
			mHintView.setVisibility(View.VISIBLE);
			mHintView.setText(ZenvoNoPaySDK.getString("af_hint_no_more"));
		}
	}

	public void setBottomMargin(int height) {
		// Negative heights are ignored, so this method never sets a margin below zero.
		if (height < 0)
			return;
		// The cast holds because initView gave the content view LinearLayout params before adding
		// it to this LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
				.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
				.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * normal status
	 */
	public void normal() {
		// Unlike setState, this uses GONE for the hidden view and leaves the hint text and the
		// stored status unchanged.
		mHintView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * loading status
	 */
	public void loading() {
		mHintView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	private void initView(Context context) {
		mContext = context;
		// Inflated with a null parent, so the layout root's own params are dropped and replaced
		// just below with full width and wrap-content height.
		mContentView = (LinearLayout) LayoutInflater.from(mContext).inflate(
				ResUtil.getLayoutId(context, "view_xlistview_footer"), null);
		mContentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(mContentView);
		mProgressBar = mContentView.findViewById(ResUtil.getId(context,
				"xlistview_footer_progressbar"));
		mHintView = (TextView) mContentView.findViewById(ResUtil.getId(context,
				"xlistview_footer_hint_textview"));
	}

	public int getStatus() {
		return mStatus;
	}
}

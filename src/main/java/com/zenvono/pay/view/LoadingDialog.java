/*
 * Shows a progress dialog whose layout is inflated once in the constructor. Because of that,
 * setMessage can change the text before the dialog is first shown, and onCreate installs that
 * prebuilt view as the content, so the text set earlier is kept.
 */
package com.zenvono.pay.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenvono.pay.dialog.BaseDialog;
import com.zenvono.pay.utils.ResUtil;

public class LoadingDialog extends BaseDialog {

	private View progressView;
	private TextView messageView;
	private Context context;

	public LoadingDialog(Context context) {
		super(context);
		this.context = context;
		progressView = ResUtil.getLayoutView(context, "dialog_progress");
		messageView = (TextView) this.progressView.findViewById(ResUtil.getId(
				context, "tv_msg"));
	}

	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(progressView);
	}
}

/*
 * Progress dialog with a fixed style and layout whose message text can be changed after the dialog
 * is built.
 */
package com.ixlatec.demo.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.misavan.xjwifi.R;

/**
 * 加载中对话框，布局 dialog_progress，文字显示在 textView_progress 中
 */
public class LoadingDialog extends Dialog {
	private TextView mTvText;

	public LoadingDialog(Context context) {
		super(context, R.style.CustomDialog);
		setContentView(R.layout.dialog_progress);
		setCanceledOnTouchOutside(false);
		// findViewById searches the layout installed above, so with the two steps swapped mTvText
		// would be null.
		mTvText = (TextView) findViewById(R.id.textView_progress);
	}

	public void setText(String text) {
		mTvText.setText(text);
	}
}

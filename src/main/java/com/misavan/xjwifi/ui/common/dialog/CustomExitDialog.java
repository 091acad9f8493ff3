/*
 * Shows a cancelable dialog from exit_dialog with exit_btn and logout_btn rows. Both are routed to
 * the caller's single click listener, and building the object shows the dialog.
 */
package com.misavan.xjwifi.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.misavan.xjwifi.R;

public class CustomExitDialog extends Dialog {

	private RelativeLayout albumBtn;
	private RelativeLayout photographBtn;
	
	public CustomExitDialog(Context context, int theme,View.OnClickListener clickListener) {
		super(context, theme);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		  View view = inflater.inflate(R.layout.exit_dialog, null);
		  // albumBtn holds exit_btn and photographBtn holds logout_btn; the listener tells them
		  // apart only by view id.
		  albumBtn = (RelativeLayout)view.findViewById(R.id.exit_btn);
		  albumBtn.setOnClickListener(clickListener);
		  photographBtn = (RelativeLayout)view.findViewById(R.id.logout_btn);
		  photographBtn.setOnClickListener(clickListener);
		  setCanceledOnTouchOutside(true);  
		  this.setCancelable(true);
		  this.setContentView(view);
		  this.show();
	}

}

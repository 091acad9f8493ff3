/*
 * Shows a cancelable dialog from syslist_dialog with one chat_delete_btn row whose click goes to
 * the caller's listener. The constructor displays the dialog, so there is no separate show call.
 */
package com.misavan.xjwifi.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.misavan.xjwifi.R;

public class CustomSysListDialog extends Dialog {

	private RelativeLayout delBtn;
	
	public CustomSysListDialog(Context context, int theme,View.OnClickListener clickListener) {
		super(context, theme);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		  View view = inflater.inflate(R.layout.syslist_dialog, null);
		  delBtn = (RelativeLayout)view.findViewById(R.id.chat_delete_btn);
		  delBtn.setOnClickListener(clickListener);
		  setCanceledOnTouchOutside(true);  
		  this.setCancelable(true);
		  this.setContentView(view);
		  this.show();
	}

}

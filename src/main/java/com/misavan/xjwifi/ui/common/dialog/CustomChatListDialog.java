/*
 * Shows a cancelable dialog built from chatlist_dialog with one delete row. That row's click goes
 * to the caller's listener.
 */
package com.misavan.xjwifi.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.misavan.xjwifi.R;

public class CustomChatListDialog extends Dialog {

	private RelativeLayout delBtn;
	
	public CustomChatListDialog(Context context, int theme,View.OnClickListener clickListener) {
		super(context, theme);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		  View view = inflater.inflate(R.layout.chatlist_dialog, null);
		  delBtn = (RelativeLayout)view.findViewById(R.id.chat_delete_btn);
		  delBtn.setOnClickListener(clickListener);
		  setCanceledOnTouchOutside(true);  
		  this.setCancelable(true);
		  this.setContentView(view);
		  // The constructor shows the dialog itself, so creating an instance is enough to display
		  // it.
		  this.show();
	}

}

/*
 * Shows a cancelable dialog from photo_dialog with photograph_btn and album_btn rows. Both send
 * clicks to one caller listener, which must tell them apart by view id.
 */
package com.misavan.xjwifi.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.misavan.xjwifi.R;

public class CustomPhotoDialog extends Dialog {

	private RelativeLayout photographBtn;
	private RelativeLayout albumBtn;
	
	public CustomPhotoDialog(Context context, int theme,View.OnClickListener clickListener) {
		super(context, theme);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		  View view = inflater.inflate(R.layout.photo_dialog, null);
		  photographBtn = (RelativeLayout)view.findViewById(R.id.photograph_btn);
		  photographBtn.setOnClickListener(clickListener);
		  albumBtn = (RelativeLayout)view.findViewById(R.id.album_btn);
		  albumBtn.setOnClickListener(clickListener);
		  // Tapping outside the dialog or pressing back closes it without calling the listener.
		  setCanceledOnTouchOutside(true);  
		  this.setCancelable(true);
		  this.setContentView(view);
		  this.show();
	}

}

/*
 * Shows a cancelable dialog from dophoto_dialog with two rows, setphoto_btn and delete_btn. Both
 * send clicks to one caller-supplied listener, and the constructor shows the dialog at once.
 */
package com.misavan.xjwifi.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.misavan.xjwifi.R;

public class CustomDoPhotoDialog extends Dialog {

	private RelativeLayout albumBtn;
	private RelativeLayout photographBtn;
	
	public CustomDoPhotoDialog(Context context, int theme,View.OnClickListener clickListener) {
		super(context, theme);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		  View view = inflater.inflate(R.layout.dophoto_dialog, null);
		  photographBtn = (RelativeLayout)view.findViewById(R.id.setphoto_btn);
		  photographBtn.setOnClickListener(clickListener);
		  // The albumBtn field holds the delete_btn row, so the shared listener should match
		  // R.id.delete_btn rather than rely on the field name.
		  albumBtn = (RelativeLayout)view.findViewById(R.id.delete_btn);
		  albumBtn.setOnClickListener(clickListener);
		  setCanceledOnTouchOutside(true);  
		  this.setCancelable(true);
		  this.setContentView(view);
		  this.show();
	}

}

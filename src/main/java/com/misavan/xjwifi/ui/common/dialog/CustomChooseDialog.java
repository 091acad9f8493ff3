/*
 * Shows a cancelable two-choice dialog from choose_dialog, and the constructor displays it. Both
 * rows report clicks to the caller's single listener. The sex argument decides which radio button
 * gets the checked background.
 */
package com.misavan.xjwifi.ui.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.misavan.xjwifi.R;

public class CustomChooseDialog extends Dialog {
	
	private RelativeLayout manBtn;
	private RelativeLayout womanBtn;
	private Button manRadio;
	private Button womanRadio;

	public CustomChooseDialog(Context context, int theme,View.OnClickListener clickListener,int sex) {
		super(context, theme);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		  View view = inflater.inflate(R.layout.choose_dialog, null);
		  manBtn = (RelativeLayout)view.findViewById(R.id.man_btn);
		  // One listener serves both rows, so it has to tell them apart by view id.
		  manBtn.setOnClickListener(clickListener);
		  womanBtn = (RelativeLayout)view.findViewById(R.id.woman_btn);
		  womanBtn.setOnClickListener(clickListener);
		  manRadio = (Button) view.findViewById(R.id.man_radio);
		  womanRadio = (Button) view.findViewById(R.id.woman_radio);
		  // Only sex == 1 checks the man radio; any other value, such as 0 or 2, checks the woman
		  // radio instead.
		  if(sex == 1){
			  manRadio.setBackgroundResource(R.drawable.round_selector_checked);
			  womanRadio.setBackgroundResource(R.drawable.round_selector_normal);
		  }else{
			  manRadio.setBackgroundResource(R.drawable.round_selector_normal);
			  womanRadio.setBackgroundResource(R.drawable.round_selector_checked);
		  }
		  setCanceledOnTouchOutside(true);  
		  this.setCancelable(true);
		  this.setContentView(view);
		  this.show();
	}

}

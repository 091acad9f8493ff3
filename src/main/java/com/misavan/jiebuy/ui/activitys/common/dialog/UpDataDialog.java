/*
 * Shows a version-update prompt as soon as it is constructed, with the updata_dialog_lay content.
 * Back and outside touch cannot cancel it. Callers fill in the update notes and version, configure
 * buttons by id, and close it with dismiss.
 */
package com.misavan.jiebuy.ui.activitys.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.misavan.xjwifi.R;

/*
 * 版本更新弹出
 */
public class UpDataDialog {
	Context context;
	AlertDialog dialog;
	Window window;
	private TextView updatecontent_tv_dialog,version_tv_dialog;
	public AlertDialog getDialog() {
		return dialog;
	}
	public UpDataDialog(Context context) {
		this.context = context;
		dialog =new android.app.AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT).create();
		dialog.setCancelable(false);
		dialog.show();
		window = dialog.getWindow();
		// 设置窗口内容,一定要放在ad.show()之后
		window.setContentView(R.layout.updata_dialog_lay);
	
		updatecontent_tv_dialog = (TextView) window.findViewById(R.id.updatecontent_tv_dialog);
		version_tv_dialog = (TextView) window.findViewById(R.id.version_tv_dialog);
	}
	public void setMessage(int res_id) {
		updatecontent_tv_dialog.setText(res_id);
	}
	public void setMessage(String str) {
		// The string is parsed as HTML, so tags such as line breaks render as formatting. The int
		// overload shows the resource text as is.
		updatecontent_tv_dialog.setText(Html.fromHtml(str));
	}
	public void setVersionNum(int res_id) {
		// Prefixes v, so 3 displays as v3. The int is printed as a number, not looked up as a
		// resource.
		version_tv_dialog.setText("v"+res_id);
	}
	public void setVersionNum(String str) {
		version_tv_dialog.setText("v"+str);
	}
	/**
	 * The id must belong to the updata_dialog_lay content; otherwise findViewById returns null and
	 * setText throws.
	 */
	public void setNegativeButton(int id, String value, View.OnClickListener listener, int visibility) {
		Button view  = (Button)window.findViewById(id);
		view.setText(value);
		view.setOnClickListener(listener);
		view.setVisibility(visibility);
	}
	public void setNegativeButtonHidden(int id){
		Button view  = (Button)window.findViewById(id);
		view.setVisibility(View.GONE);
	}
	
	public void setViewHidden(int id, int visivisibility){
		View view  = window.findViewById(id);
		view.setVisibility(visivisibility);
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
}

/*
 * Shows a cancelable alert that holds a grid of share targets from ShareAdapter and routes taps to
 * a ShareLib built from the constructor's data argument. Both constructors do the same window
 * setup and differ only in which ShareLib constructor they call.
 */
package com.misavan.jiebuy.ui.activitys.common.share;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.MoreFunction;
import com.misavan.xjwifi.R;

public class ShareDialog implements AdapterView.OnItemClickListener {

	private GridView gridView;
	private Window window;
	private AlertDialog ad;
	private ShareAdapter adapter;

	private ShareLib shareLib;

	public ShareDialog(Context context, ShareInfo shareInfo) {
		ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(true);
		ad.setCanceledOnTouchOutside(false);
		// The dialog is shown first, so the content set on its window next replaces the default
		// AlertDialog layout and the share_gridview lookup can find the grid.
		ad.show();
		window = ad.getWindow();
		window.setContentView(R.layout.custom_share_alert);
		gridView = (GridView) window.findViewById(R.id.share_gridview);

		// A transparent selector hides the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new ShareAdapter(context);

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		shareLib = new ShareLib(context, shareInfo);
	}
	
	public ShareDialog(Context context,AppointmentInfo appoInfo){
		ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(true);
		ad.setCanceledOnTouchOutside(false);
		ad.show();
		window = ad.getWindow();
		window.setContentView(R.layout.custom_share_alert);
		gridView = (GridView) window.findViewById(R.id.share_gridview);

		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		adapter = new ShareAdapter(context);

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		shareLib = new ShareLib(context, appoInfo);
	}
	
	public void closeShareDialog() {
		ad.dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long arg3) {
		MoreFunction function = (MoreFunction) adapterView
				.getItemAtPosition(position);
		if (function != null) {
			// The switch uses the item's stored index, not the tapped position. Index 1 sends to a
			// chat (type 0), index 2 sends to the timeline (type 1), and any other index does
			// nothing.
			switch (function.getPosition()) {
			case 1: {
				shareLib.shareTOWX(0);
				break;
			}
			case 2: {
				shareLib.shareTOWX(1);
				break;
			}
			}
		}
	}
}

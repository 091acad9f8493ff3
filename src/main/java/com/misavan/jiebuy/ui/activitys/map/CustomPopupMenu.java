/*
 * A drop-down menu window that lists MoreFunction entries as label-only rows and passes row taps
 * to the caller's listener. The constructor inflates the list layout, sizes the window and makes
 * it focusable, so the content view can catch the menu key and close the window. Showing the
 * window is left to the caller.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.misavan.jiebuy.bl.vo.MoreFunction;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.xjwifi.R;

import java.util.List;

public class CustomPopupMenu extends PopupWindow{
	
    private CustomPopupMenu mPopupWindow;   // 下拉式选择框
	
	/**
	 * 弹出菜单
	 * 
	 */
	public CustomPopupMenu(View v, AdapterView.OnItemClickListener onClickListener, List<MoreFunction> functions) {

		super(v);
				
		LayoutInflater layoutInflater = (LayoutInflater) v.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = layoutInflater.inflate(R.layout.down_list, null);

		mPopupWindow = this;

		ListView listView = (ListView) rootView.findViewById(R.id.down_listview);
		listView.setOnItemClickListener(onClickListener);
		
		// Type 2 selects MineAdapter's label-only row layout.
		MineAdapter adapter = new MineAdapter(v.getContext(), functions,2);
		listView.setAdapter(adapter);

		// 设置宽度
		this.setWidth(CimUtils.dipChangePx(150, v.getContext()));
		//设置高度
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置外部可点击及是否可以获得焦点
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		// 设置popupwindow的背景

		ColorDrawable mDrawable = new ColorDrawable(0x00000000);
		// Even a fully transparent drawable counts as a background, which PopupWindow needs on
		// older platform versions before outside touches will dismiss it.
		this.setBackgroundDrawable(mDrawable);

		// 导入view
		this.setContentView(rootView);
		// Together with setFocusable(true), this lets the root view receive key events, which the
		// listener below depends on.
		rootView.setFocusableInTouchMode(true);
		
		rootView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean processed = false;
				// The window closes and the event is consumed only for the menu key while the
				// window is showing. Other keys pass through unhandled.
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					processed = true;
				}
				
				return processed;
			}
		});

	}
	
}

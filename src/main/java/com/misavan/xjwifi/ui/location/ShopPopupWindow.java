/*
 * Shows a drop-down with two side-by-side lists for picking a category, a parent list on the left
 * and its children on the right. loadData sets the mode held in top and fills the left list: in
 * mode 0 the right list is hidden, and in mode 1 the left list holds the top-level industries from
 * the cache. A left click in mode 1 refills the right list through ShopNearbyData.initToData. A
 * right click, or a left click that needs no second list, closes the popup. Each click updates the
 * highlighted rows and then reports to the registered listener.
 */
package com.misavan.xjwifi.ui.location;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.adapter.TextListAdapter;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;

public class ShopPopupWindow extends PopupWindow {

	/**
	 * This inner popup is the one that show displays and clicks dismiss, not the instance this
	 * class itself extends.
	 */
	public final PopupWindow window;
	private Drawable background = null;
	protected final WindowManager windowManager;
	private final Context context;
	private final LayoutInflater inflater;
	private final View root;
	private ListView listViewOne;
	private ListView listViewTwo;
	/**
	 * Mode set by loadData: 0 uses only the left list, 1 uses both lists.
	 */
	private int top = 0;
	private ShopNearbyData shopNearbyData;
	private TextListAdapter textListAdapterOne;
	private TextListAdapter textListAdapterTwo;
	private CacheManager cacheManager;
	private View anchor;
	private OnPopupWindowClickListener listener; // 点击后触发事件的监听对象

	public ShopPopupWindow(View anchor) {
		super(anchor);
        
		this.anchor = anchor;
		shopNearbyData = new ShopNearbyData();
		cacheManager = new CacheManager();
		this.window = new PopupWindow(anchor.getContext());
		this.windowManager = (WindowManager) anchor.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		this.context = anchor.getContext();
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = (LinearLayout) this.inflater.inflate(R.layout.two_list_view,
				null);
		listViewOne = (ListView) root.findViewById(R.id.listview_one);
		// listNumber 0 marks the left list and 1 the right; the click handler branches on it and
		// passes it to the listener.
		textListAdapterOne = createListView(listViewOne, 0);
		listViewTwo = (ListView) root.findViewById(R.id.listview_two);
		textListAdapterTwo = createListView(listViewTwo, 1);
	}

	public TextListAdapter createListView(ListView listView,
			final int listNumber) {
		final TextListAdapter listAdapter = new TextListAdapter(context,
				listNumber);
		listView.setAdapter(listAdapter);
		listView.setCacheColorHint(0);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets the ListView still handle its own scrolling and item
					// clicks.
					return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				TreeNode treeNode = (TreeNode) parent.getItemAtPosition(i);
				if (listAdapter.getListNumber() == 0) {
					// In mode 0 a left click is final; in mode 1 the id -1 "所有分类" entry is final
					// too, and any other entry clears and refills the right list with nothing
					// highlighted.
					if (top==0) {
						window.dismiss();
						textListAdapterOne.setSelectItem(i);
					}else if (top==1&&treeNode.getId() == -1) {
						textListAdapterOne.setSelectItem(i);
						window.dismiss();
					}else{
						textListAdapterTwo.getRoot().clear();
						textListAdapterOne.setSelectItem(i);
						textListAdapterTwo.setSelectItem(-1);
						initListAdapterTwo(treeNode);
					}
				} else {
					window.dismiss();
					textListAdapterTwo.setSelectItem(i);
				}
				// The listener is called after the selection state has changed, for clicks in both
				// lists.
				if(listener != null){
					listener.onPopupWindowItemClick(i, treeNode, listNumber);
				}
		        textListAdapterOne.notifyDataSetChanged();
		        textListAdapterTwo.notifyDataSetChanged();
			}
		});
		return listAdapter;
	}

	public void initListAdapterTwo(TreeNode treeNode) {
		if (top == 1) {
			shopNearbyData.initToData(textListAdapterTwo, treeNode);
		}
	}

	/**
	 * 设置显示区域的大小
	 * 
	 * @param height
	 */
	public void show(int height) {
		if (root == null) {
			throw new IllegalStateException("需要为弹窗设置布局");
		}

		if (background == null) {
			window.setBackgroundDrawable(new BitmapDrawable());
		} else {
			window.setBackgroundDrawable(background);
		}
		// Width -1 is MATCH_PARENT, so the popup spans the width and hangs below the anchor.
		window.setWidth(-1);
		window.setHeight(height);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);

		window.setContentView(root);
		window.showAsDropDown(anchor);
	}

	public void loadData(int top, ShopNearlyActivity.Tab tab) {
		this.top = top;
		// In mode 1 the industries are appended to the left adapter; nothing here clears it first.
		if (top == 0) {
			if (listViewTwo.getVisibility() == View.VISIBLE) {
				listViewTwo.setVisibility(View.INVISIBLE);
			}
		} else if (top == 1) {
			shopNearbyData.initData(textListAdapterOne, 0L, cacheManager
					.getIndustryTree().getChildren());
		}
		// A tab whose parent title is non-empty and not "所有分类" restores its earlier picks;
		// position -1 means no child was chosen.
		if(tab != null&&!tab.getPtreeNode().getTitle().equals("")&&!tab.getPtreeNode().getTitle().equals("所有分类")){
			textListAdapterOne.setSelectItem(tab.parentPosition);
			listViewOne.setSelection(tab.parentPosition);
			initListAdapterTwo(tab.PtreeNode);
			if(tab.position!=-1){
				textListAdapterTwo.setSelectItem(tab.position);
				listViewTwo.setSelection(tab.position);
			}
		}
	}
	
	public void setOnPopupWindowClickListener(OnPopupWindowClickListener listener){
		this.listener = listener;
	}

	/** 弹窗内部子类项点击事件的监听类 */
	public static interface OnPopupWindowClickListener {
		void onPopupWindowItemClick(int position,TreeNode treeNode, int listNumber);
	}

}

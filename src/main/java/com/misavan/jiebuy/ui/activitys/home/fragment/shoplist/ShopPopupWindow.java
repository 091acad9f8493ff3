/*
 * Drop-down PopupWindow for filtering a shop list, holding either one list or a pair of linked
 * lists. init chooses the layout and builds the window. loadData then fills the first list from
 * cached industry or area trees, or from fixed sort and filter options, and records the type that
 * initToData later uses to fill the second list. Row taps update selection in the adapters, may
 * close the window, and are reported through OnPopupWindowClickListener unless multi-select mode
 * is on; in that mode an OK button sends summed codes through OnPopCheckClickListener instead.
 * show toggles the window and dims the container's foreground while it is open.
 */
package com.misavan.jiebuy.ui.activitys.home.fragment.shoplist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.tree.TextListAdapter;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNodeSimple;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class ShopPopupWindow {

	private CacheManager cacheManager = new CacheManager();
	private ListView listViewOne;
	private	PopupWindow popupWindow;
	private ListView listViewTwo;
	private Context context;
	private	TextListAdapter textListAdapterOne;
	private	TextListAdapter textListAdapterTwo;
	private FrameLayout fra_container;
	/**
	 * True when two linked lists are shown; it decides the layout and how taps in the first list
	 * behave.
	 */
	private boolean isDoubleList;
	/**
	 * Data type from the last loadData call; initToData reads it when filling the second list.
	 */
	private int type;
	private LinearLayout mLlCheck;
	private Button mBtnCheck;
	/**
	 * Multi-select mode: it shows the OK button in the single-list layout, drops the "所有" row and
	 * suppresses item callbacks.
	 */
	boolean isSelected = false;
	private boolean isSelectedImg = false;

	
	public TextListAdapter getTextListAdapterOne() {
		return textListAdapterOne;
	}

	public void setTextListAdapterOne(
			TextListAdapter textListAdapterOne) {
		this.textListAdapterOne = textListAdapterOne;
	}

	/**
	 * 初始化弹窗
     *@param isDoubleList 是否有俩个list
	 *
	 */
	public void init(Context context, boolean isDoubleList, FrameLayout container,boolean isSelected,boolean isSelectedImg){
		this.context = context;
		this.isDoubleList = isDoubleList;
		this.fra_container = container;
		this.isSelected = isSelected;
		this.isSelectedImg = isSelectedImg;

		View view;
		if(isDoubleList) {
			/**
			 * parse the listview
			 */
			LayoutInflater mLayoutInflater = LayoutInflater.from(context);
			view = mLayoutInflater.inflate(R.layout.popup_two_list_view, null);
			listViewOne = (ListView) view.findViewById(R.id.listview_one);
			textListAdapterOne = createListView(listViewOne, 0);
			listViewTwo = (ListView) view.findViewById(R.id.listview_two);
			textListAdapterTwo = createListView(listViewTwo, 1);
		} else{
				LayoutInflater mLayoutInflater = LayoutInflater.from(context);
				view = mLayoutInflater.inflate(R.layout.popup_one_list_view, null);
				listViewOne = (ListView) view.findViewById(R.id.listview_one);
				mLlCheck = (LinearLayout) view.findViewById(R.id.ll_btn_ok);
				mBtnCheck = (Button) view.findViewById(R.id.btn_ok);
				// The OK button is made visible and wired only for a single list in multi-select
				// mode.
				if(isSelected){
					mLlCheck.setVisibility(View.VISIBLE);
					mBtnCheck.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							long icons = 0;
							List<TreeNodeSimple> icon = new ArrayList<TreeNodeSimple>();
							// Sums getCode over every node that getListNode returns. The filter
							// codes are distinct powers of two, so with each node counted once
							// every code stays recoverable from the sum: picking 2 and 128 gives
							// 130.
							List<TreeNodeSimple> treeNode = textListAdapterOne.getListNode();
							for (int i = 0;i<treeNode.size();i++){
								icons = icons + treeNode.get(i).getCode();
							}
							// The window closes before the callback; mCheckListener must be set by
							// then, because it is not null-checked.
							popupWindow.dismiss();
							mCheckListener.onPopCheckClick(icons);
						}
					});
				}
				// The adapter is created after the button is wired, which works because the click
				// reads textListAdapterOne only when tapped.
				textListAdapterOne = createListView(listViewOne,0);
		}

		// The window is focusable, full width and as tall as its content.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE)); // 点击窗口外屏幕其它位置，弹出窗口会消失

		// 窗口消失时恢复容器前景透明度
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Undoes the dimming applied in show; the container must have a foreground
				// drawable.
				if(fra_container!=null)
					fra_container.getForeground().setAlpha(0);
			}
		});
	}
	
	public void show(View view){
		// Acts as a toggle: a second call closes the open window.
		if(popupWindow.isShowing()){
			popupWindow.dismiss();
		}else {
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			popupWindow.showAsDropDown(view);
			// Dims the container behind the window by setting its foreground alpha to 120 out of
			// 255.
			if(fra_container!=null)
				fra_container.getForeground().setAlpha(120);
		}

	}
	
	public boolean isExit(){
		if(popupWindow!=null)
			return true;
		else
			return false;
	}
	public boolean isShowing(){
		// Null-safe, so it can be called before init.
		return popupWindow == null ? false : popupWindow.isShowing();
	}

	//打钩
	public interface OnPopCheckClickListener{
		public void onPopCheckClick(long codes);
	}
	/**
	 * Receives the summed codes from the OK button in multi-select mode.
	 */
	private OnPopCheckClickListener mCheckListener;
	public void setOnPopCheckClickListener(OnPopCheckClickListener check){
		mCheckListener = check;
	}
	/**
	 * 创建ListView
	 * @param listView
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public TextListAdapter createListView(ListView listView, final int listNumber) {
		// Each adapter also receives the multi-select and image flags.
		final TextListAdapter listAdapter = new TextListAdapter(context,listNumber, isSelected,isSelectedImg);
		listView.setAdapter(listAdapter);
		listView.setCacheColorHint(0);

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View v, int position,
					long nid) {

				TreeNodeSimple treeNode = (TreeNodeSimple) adapterView.getItemAtPosition(position);
				// First-list taps work as follows: a single list closes unless in multi-select
				// mode; in a double list, the "所有" row (id -1) closes the window and resets list
				// two, and any other row refills list two with its children.
				if(listAdapter.getListNumber()==0){
					if(!isDoubleList){
						// In multi-select mode the tap neither closes the window nor reaches the
						// listener.
						if(!isSelected) {
							popupWindow.dismiss();
							textListAdapterOne.setSelectItem(position);
						}
					}else if(isDoubleList && treeNode.getId() == -1){
						textListAdapterOne.setSelectItem(position);
						popupWindow.dismiss();
						// 清空第二个列表并重置选中状态
						if(textListAdapterTwo !=null) {
							textListAdapterTwo.getRoot().clear();
							// -1 and -99 are the values this code uses for no selection in list
							// two.
							textListAdapterTwo.setSelectItem(-1);
							textListAdapterTwo.setIsSelectedId(-99);
							textListAdapterTwo.setIsParentId(-99);
						}
					}else{
						// 清空第二个列表
						textListAdapterTwo.getRoot().clear();
						textListAdapterOne.setSelectItem(position);
						textListAdapterTwo.setSelectItem(-1);
						// Needs loadData to have run with type 1 or 2, since initToData reads
						// children only for those types.
						initListAdapterTwo(treeNode);
					}

				}else{
					// A second-list tap is always final: the window closes, and the row's id and
					// parent id are stored in the adapter.
					popupWindow.dismiss();
					textListAdapterTwo.setSelectItem(position);
					textListAdapterTwo.setIsSelectedId(treeNode.getId());
					textListAdapterTwo.setIsParentId(treeNode.getParentId());
				}
				// Reports the tap with the list it came from, except in multi-select mode.
				if(listener!=null && !isSelected)
					listener.onPopupWindowItemClick(position,treeNode,listNumber);
				if(textListAdapterOne!=null){
					// List one is redrawn after every tap because its selection may have changed.
					textListAdapterOne.notifyDataSetChanged();
				}
			}
		});
		return listAdapter;
	}

	/**
	 * 加载ListView数据
	 */
	public void loadData(Context context, int type, String curCity){
		// Rows are appended to the adapter's root and nothing here clears it first, so a second
		// call adds the rows again.
		this.type = type;
		// 加载行业数据
		if(type ==1) {
			initData(textListAdapterOne, cacheManager.getIndustryTree().getChildren());
		}
		// 加载区域数据
		else if(type == 2){
			// The city name is turned into a code first; an empty code or a missing area tree
			// leaves the list unfilled.
			String area = cacheManager.getCityCode(context.getApplicationContext(), curCity);
			if(! StringUtils.isEmpty(area)) {
				TreeNodeSimple node = cacheManager.getAreaTree(area);
				if (node != null) {
					initData(textListAdapterOne, node.getChildren());
				}
			}

		}else if (type == 3){
			smartSort();
		}else if (type == 4){
			filtrate();
		}

	}

	public void smartSort(){
		List<TreeNodeSimple> sortList = new ArrayList<TreeNodeSimple>();
		String[] conditions = {"接券率", "返券率", "好评优先", "距离最近"};
		// Codes pair with conditions by index, so 接券率 gets 3 and 距离最近 gets 1; each row's id is its
		// index, 0 to 3.
		long[] conditionsCode = {3L, 4L, 2L, 1L};
		int top = 0;
		for(String condition:conditions){
			TreeNodeSimple industry = new TreeNodeSimple();
			industry.setId(top);
			industry.setCode(conditionsCode[top]);
			industry.setName(condition);
			sortList.add(industry);
			top++;
		}
		// Passes false so no "所有" row is added to the sort options.
		initData(textListAdapterOne, sortList, false);
	}
	public void filtrate(){
		List<TreeNodeSimple> sortList = new ArrayList<TreeNodeSimple>();
		String[] conditions = {"有实景", "有抵扣券", "实体店铺", "有小九WiFi", "是否微商"};
		// Codes pair with conditions by index, for example 实体店铺 gets 128; these are the codes the
		// OK button sums.
		long[] conditionsCode = {2L, 8L, 128L, 4L, 256L};
		int top = 0;
		for(String condition:conditions){
			TreeNodeSimple industry = new TreeNodeSimple();
			industry.setId(top);
			industry.setCode(conditionsCode[top]);
			industry.setName(condition);
			sortList.add(industry);
			top++;
		}
		// Uses the default, which puts the "所有" row first unless in multi-select mode.
		initData(textListAdapterOne, sortList);
	}
	//初始化第二个列表数据
	public void initListAdapterTwo(TreeNodeSimple nodeSimples){
		initToData(textListAdapterTwo, nodeSimples);
	}
	public void initData(TextListAdapter listAdapter,List<TreeNodeSimple> industries){
		initData(listAdapter,industries,true);
	}
	/**
	 * A null list changes nothing. The "所有" row gets id -1, which the first-list tap handler uses
	 * to recognise it.
	 */
	public void initData(TextListAdapter listAdapter,List<TreeNodeSimple> industries,boolean isAll){
		if (industries != null) {
			if (!isSelected && isAll) {
				TreeNodeSimple treeNode = new TreeNodeSimple();
				treeNode.setId(-1);
				treeNode.setName("所有");
				listAdapter.getRoot().add(treeNode);
			}
			for(TreeNodeSimple industryNode:industries){
				listAdapter.getRoot().add(industryNode);
			}
			listAdapter.notifyDataSetChanged();
		}
	}

	public void initToData(TextListAdapter listAdapter,TreeNodeSimple parentNode){
		// A parent with id 0 gets no "所有" row; otherwise that row carries the parent's id as its
		// parent id.
		if(parentNode.getId() != 0) {
			TreeNodeSimple treeNode = new TreeNodeSimple();
			treeNode.setParentId(parentNode.getId());
			treeNode.setId(treeNode.getId());
			treeNode.setName("所有");
			listAdapter.getRoot().add(treeNode);
		}
		List<TreeNodeSimple> industries = null;
		// Children are read only for types 1 and 2, so this must be reached with one of those
		// types and a parent whose child list is not null.
		if(type ==1) {
			industries = parentNode.getChildren();
		}else if(type ==2){
			industries = parentNode.getChildren();
		}
		for(TreeNodeSimple industry : industries){
			listAdapter.getRoot().add(industry);
		}
		listAdapter.notifyDataSetChanged();
	}


	//改变窗口点击之后内部事件的处理
	private OnPopupWindowClickListener listener;
	/**
	 * Called for each row tap outside multi-select mode, with the tapped position, the node and
	 * list number 0 or 1.
	 */
	public static interface OnPopupWindowClickListener{
		public void onPopupWindowItemClick(int position, TreeNodeSimple treeNode, int listNumber);
	}
	public void setOnPopupWindowClickListener(
			OnPopupWindowClickListener popupWindowClickListener) {
		this.listener = popupWindowClickListener;
	}

}

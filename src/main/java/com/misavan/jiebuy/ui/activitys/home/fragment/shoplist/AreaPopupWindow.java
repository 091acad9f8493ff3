/*
 * Shows a top-anchored dialog for picking an area of the current city from two linked lists. init
 * starts an asynchronous area query through LocalBill, builds and shows the dialog, then inflates
 * its layout. When AreaHandler receives the result, it hides the loading spinner and fills the
 * first list with a whole-city row followed by the returned areas. Tapping an area with children
 * fills the second list; tapping a final row or the whole-city row closes the dialog and reports
 * the choice through AreaPopupWindowOnClickListener. init must run before show, isShowing or
 * dismiss, because they all use the dialog it creates.
 */
package com.misavan.jiebuy.ui.activitys.home.fragment.shoplist;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.LocalBill;
import com.misavan.jiebuy.config.IErrorCode;
import com.misavan.jiebuy.ui.activitys.common.tree.TextListAdapter;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNodeSimple;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.xjwifi.R;

import java.util.List;

public class AreaPopupWindow implements IErrorCode{

	private ListView listViewOne;
	private AreaPopupWindowOnClickListener areaPopupWindowOnClickListener;
	private Context context;	
	private TextListAdapter textListAdapterOne;
	private ListView listViewTwo;
	private TextListAdapter textListAdapterTwo;
	private TextView tv_location_city;
	private LinearLayout llay_choose;
	private String city;
	private ImageView iv_area_loding;
	private LinearLayout lin_listview;
	private LocalBill localBill = new LocalBill();
	/**
	 * Shared whole-city row: it is placed first in list one, and when a row with null children is
	 * tapped it is renamed to the city and passed to the callback.
	 */
	private TreeNodeSimple treeNodeSimple;
	/**
	 * Area list from the last successful query, kept as received.
	 */
	private List<TreeNodeSimple> nodeSimples;
	
	//自定义
	private AlertDialog ad;
    private Window window;
    

	
	
	
	/**
     * 显示dialog的方法
     */
    public void show() {
        // ad only exists after init, so init must run before this.
        if(!ad.isShowing()){
        	ad.show();
        }
    }
    

    /**
     * Reports whether init has already created the dialog, not whether the dialog is visible.
     */
    public boolean isExit(){
        if(ad!=null )
            return true;
        else
            return false;
    }
	
	public TextListAdapter getTextListAdapterOne() {
		return textListAdapterOne;
	}

	public void setTextListAdapterOne(
			TextListAdapter textListAdapterOne) {
		this.textListAdapterOne = textListAdapterOne;
	}



	public boolean isShowing() {
		return ad.isShowing();
	}

	/**
	 * 初始化弹窗
	 */
	public void init(Context context,String city,AreaPopupWindowOnClickListener areaPopupWindowOnClickListener){
		this.areaPopupWindowOnClickListener=areaPopupWindowOnClickListener;
		this.context=context;
		this.city=city;
		treeNodeSimple=new TreeNodeSimple();
		// The query starts before any view exists; its reply is handled by AreaHandler, which uses
		// the views created further down.
		postQueryAreaBusiList();
		
		ad = new AlertDialog.Builder(context).create();
		ad.setCanceledOnTouchOutside(true); //设置点击屏幕关闭对话框
        window = ad.getWindow();     
        WindowManager.LayoutParams lp=window.getAttributes();
        //设置显示位置
        window.setGravity(Gravity.TOP);
        //设置坐标
        lp.x=0;
        // Places the dialog 51dp below the top, converted to pixels with rounding: at density 2.0,
        // 51*2+0.5 = 102.5 gives 102; at 1.5, 76.5+0.5 gives 77. The value only takes effect when
        // setAttributes runs below.
        lp.y= (int) (51 * context.getResources().getDisplayMetrics().density + 0.5f);
        // AlertDialog installs its own layout when first shown, so it is shown here and the custom
        // view is set on its window afterwards.
        ad.show();
		
		
		/**
		 * parse the listview
		 */
		LayoutInflater mLayoutInflater = LayoutInflater.from(context);
		View view=mLayoutInflater.inflate(R.layout.area_popup_lay, null);
		listViewOne = (ListView) view.findViewById(R.id.listview_one);
		// Both lists get the same click handling from createListView; the second argument goes to
		// the adapter as its list number.
		textListAdapterOne = createListView(listViewOne, 0);
		listViewTwo = (ListView)view.findViewById(R.id.listview_two);
		textListAdapterTwo = createListView(listViewTwo, 1);
		tv_location_city=(TextView) view.findViewById(R.id.tv_location_city);
		lin_listview=(LinearLayout) view.findViewById(R.id.lin_listview);
		llay_choose=(LinearLayout) view.findViewById(R.id.llay_choose);
		iv_area_loding=(ImageView) view.findViewById(R.id.iv_area_loding);
		// The spinner keeps running until AreaHandler gets a reply with what 0.
		iv_area_loding.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading));
		
		llay_choose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The listener is told first, then the dialog closes.
				areaPopupWindowOnClickListener.onClickListener(view);
				dismiss();
			}
		});
		//设置对话框显示的view
		window.setContentView(view);
		
		//设置宽度
        Display d = window.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        lp.width = d.getWidth();
        // Applies the x/y offset and the full display width set on lp in one call.
        window.setAttributes(lp);
        
		initData();

	}
	
	
	//获取服务点多少数据
	public void postQueryAreaBusiList(){
		localBill.queryAreaBusiList(context, city, new AreaHandler());
	}
	/**
	 * Only what 0 is acted on; any other code is ignored, which leaves the spinner visible and the
	 * lists hidden.
	 */
	private class AreaHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				iv_area_loding.clearAnimation();
				iv_area_loding.setVisibility(View.GONE);
				lin_listview.setVisibility(View.VISIBLE);
				// msg.obj is cast unchecked to a List of TreeNodeSimple.
				nodeSimples=(List<TreeNodeSimple>) msg.obj;
				treeNodeSimple.setName("全城");
				// Null children mark this row as the whole-city choice in the click handler.
				treeNodeSimple.setChildren(null);
				treeNodeSimple.setId(0);
				initListData(nodeSimples);
				break;

			default:
				break;
			}
		}
	}
	//初始化数据，构建树
	public void initListData(List<TreeNodeSimple> nodeSimples){
		// An empty result adds nothing, not even the whole-city row.
		if (nodeSimples.size() > 0) {
			textListAdapterOne.getRoot().add(treeNodeSimple);
			for (TreeNodeSimple treeNodeSimple : nodeSimples) {
				// The ids of all area rows are overwritten with 0 before they are shown.
				treeNodeSimple.setId(0);
				textListAdapterOne.getRoot().add(treeNodeSimple);
			}
			// The list starts with the whole-city row selected.
			textListAdapterOne.setSelectItem(0);
			textListAdapterOne.notifyDataSetChanged();
			textListAdapterTwo.notifyDataSetChanged();
		}
	}
	//初始化第二个列表数据
	public void initListAdapterTwo(TreeNodeSimple nodeSimples){
		// This is reached only when the tapped row has a non-empty child list, so the loop below
		// never sees null.
		List<TreeNodeSimple> nodeSimplesList=nodeSimples.getChildren();
		// Header row that copies the parent's name and code, with id 0, and is listed before the
		// children.
		TreeNodeSimple rootNodeSimples=new TreeNodeSimple();
		rootNodeSimples.setId(0);
		rootNodeSimples.setName(nodeSimples.getName());
		rootNodeSimples.setCode(nodeSimples.getCode());
		textListAdapterTwo.getRoot().add(rootNodeSimples);
		for(TreeNodeSimple treeNodeSimple:nodeSimplesList){
			textListAdapterTwo.getRoot().add(treeNodeSimple);
		}
		textListAdapterTwo.notifyDataSetChanged();
	}
	
	/**
	 * 创建ListView
	 * @param listView
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public TextListAdapter createListView(ListView listView, final int listNumber) {
		final TextListAdapter listAdapter = new TextListAdapter(context,listNumber,false);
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
				// The handler picks one of three cases by children: a non-empty list opens the
				// sub-list, an empty list is a final pick, and null is the whole-city row. The
				// same handler serves both lists.
				TreeNodeSimple treeNode = (TreeNodeSimple) adapterView.getItemAtPosition(position);
				if(treeNode.getChildren()!=null){
					if(treeNode.getChildren().size()>0){
					// 清空第二个列表
						textListAdapterTwo.getRoot().clear();
					textListAdapterOne.setSelectItem(position);
					initListAdapterTwo(treeNode);
					}else{
						// For a final pick, the dialog closes and list two records the position,
						// id and parent id before the listener receives the node.
						dismiss();
						textListAdapterTwo.setSelectItem(position);
						textListAdapterTwo.setIsSelectedId(treeNode.getId());
						textListAdapterTwo.setIsParentId(treeNode.getParentId());
						areaPopupWindowOnClickListener.onItemClickListenerArea(treeNode);
					}
				}else{
					dismiss();
					// 清空第二个列表并重置选中状态
					if(textListAdapterTwo !=null) {
						// Resets list two to empty with no selection; -1 and -99 are the values
						// this code uses for "none".
						textListAdapterTwo.getRoot().clear();
						textListAdapterTwo.setSelectItem(-1);
						textListAdapterTwo.setIsSelectedId(-99);
						textListAdapterTwo.setIsParentId(-99);
					}
					textListAdapterOne.setSelectItem(position);
					// The shared row object is renamed before it is passed on, so the callback
					// gets the city name.
					treeNodeSimple.setName(city);
					areaPopupWindowOnClickListener.onItemClickListenerArea(treeNodeSimple);
					
				}
				textListAdapterOne.notifyDataSetChanged();
			}
		});
		return listAdapter;
	}
	public void initData(){
		tv_location_city.setText("当前城市："+city);
	}
	public void dismiss(){
		ad.dismiss();
	}
	
	
	
	
	/**
	 * 区域弹窗的回调接口
	 */
	public interface AreaPopupWindowOnClickListener {
		public void onItemClickListenerArea(TreeNodeSimple treeNode);
		public void onClickListener(View view);
	}
}

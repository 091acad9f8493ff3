/*
 * Lets the user pick a node from a cached tree, the region tree when type is 2 and the industry
 * tree otherwise, one level per screen. Picking a node with children starts a new instance of this
 * activity for that node, with step raised by one and the chosen names and ids carried along as
 * paths. When the picked node has no children, or the step is past 2, the screen returns the path
 * to its caller with result code CODE and finishes. Each parent screen passes that same result on
 * and finishes, so the whole chain closes back to the first caller.
 */
package com.misavan.xjwifi.ui.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.adapter.IndustryAdapter;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNodeSimple;

import java.util.ArrayList;
import java.util.List;

public class IndustryActivity extends Activity implements
	View.OnClickListener, AdapterView.OnItemClickListener{

	private ImageButton backBtn;
	private TextView topTilTextView;
	private CacheManager cacheManager;
	//界面类型  type=1, 表示行业类型，2，表示区域类型；默认取行业类型；
	private int type;
	//标识当前是第几步
	private int step;
	/**
	 * Paths chosen so far, names joined by spaces and ids by "-"; both are null on the first
	 * screen when the bundle does not carry them.
	 */
	private String names;
	private String ids;
	/**
	 * Id of the parent node whose children are listed; 0, also the default when the key is
	 * missing, means the root of the tree.
	 */
	private Long id;
	private IndustryAdapter adapter;
	
	/**
	 * Used both as the request code for the next level and as the result code sent back.
	 */
	private static final int CODE=1;
	
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.industry_list);
		cacheManager = new CacheManager(getApplicationContext());
		initUI();
		initData();	
	}

	/**
	 * 初始化界面UI
	 */
	private void initUI() {
		topTilTextView = (TextView) findViewById(R.id.topTile);
		backBtn = (ImageButton) findViewById(R.id.back_button);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.industry_listview);
		listView.setOnItemClickListener(this);
	}

	/**
	 * 界面初始化数据
	 */
	private void initData() {
		// Without a "bundle" extra no title or adapter is set and the list stays empty.
		Bundle bundle =  getIntent().getBundleExtra("bundle");
		if (bundle !=null ) {
			//界面类型  type=1, 表示行业类型，2，表示区域类型；默认取行业类型；
			type=bundle.getInt("type");
			//获取是第几步
			step=bundle.getInt("step");
			//获取已经选择的名字路径
			names=bundle.getString("names");
			//获取已经选择的id路径
			ids=bundle.getString("ids");
			//获取上一级选中的id
			id=bundle.getLong("id");
			List<TreeNodeSimple> list =null;
			// Only 2 selects the region tree; any other value, including the default 0 from
			// getInt, falls to the industry tree.
			if (type==2) {
				topTilTextView.setText(getResources().getString(R.string.belong_to_location));
				//获取地域树
				if (id==0) {
					//相等，则取第一级
					list=cacheManager.getProvinceTree().getChildren();
				}else {
					//不相同，则获取相应节点下面的子节点
					list=cacheManager.getProvinceTree().find(id).getChildren();
				}
			}else{
				//获取行业树
				topTilTextView.setText(getResources().getString(R.string.belong_to_industry));
				if (id==0) {
					//相等，则取第一级
					list=cacheManager.getIndustryTree().getChildren();
				}else {
					//不相同，则获取相应节点下面的子节点
					list=cacheManager.getIndustryTree().find(id).getChildren();
				}
			}
			adapter = new IndustryAdapter(list,this);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * listView 的监听事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Children are looked up only on steps 1 and 2; on any other step list stays empty, so a
		// pick on step 3 always ends the selection.
		TreeNodeSimple node = (TreeNodeSimple) parent.getItemAtPosition(position);
		//获取当前节点的存储id
		long nodeId = node.getId();
		List<TreeNodeSimple> list = new ArrayList<TreeNodeSimple>();
		if (type==2) {
			if (step==1||step==2) {
				//获取地域树
				list=cacheManager.getProvinceTree().find(nodeId).getChildren();
			}
		}else{
			if (step==1||step==2) {
				//获取行业树
				list=cacheManager.getIndustryTree().find(nodeId).getChildren();
			}
		}
		if (list!=null&&list.size()>0) {
			//继续传递到下一个界面
			sendIntent(node);
		}else{
			onResultPage(node);
		}
	}

	/**
	 * 跳转到商铺添加的结果页面
	 * @param node
	 */
	private void onResultPage(TreeNodeSimple node) {
		Intent intent = new Intent();
		//告诉系统，栈内已经存在一个相同的activity实例，则把它调到栈顶而不是重新创建一个实例。
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP );
		intent.setClass(IndustryActivity.this, OpenShopActivity.class);
		Bundle bundle = new Bundle();
		// Example: names "Food" and node "Noodles" give "Food Noodles"; with names null only
		// "Noodles" is sent.
		bundle.putString("names", names==null ? node.getName() : names+" "+node.getName());
		bundle.putString("ids", ids+"-"+node.getId());
		bundle.putInt("type", type);
		intent.putExtra("bundle", bundle);
		// Returns to whichever screen started this one: the caller of the first level or a parent
		// IndustryActivity, which forwards it.
		setResult(CODE, intent);
		finish();
	}

	/**
	 * 继续跳转到下一个节点界面
	 * @param node
	 */
	private void sendIntent(TreeNodeSimple node) {
		// Example: ids null and node id 12 give "12"; a pick of node 34 on the next screen then
		// gives "12-34".
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putInt("step", step+1);
		String namesCopy = names;
		String idsCopy = ids;
		//尚无已选路径时直接取当前节点，否则追加到已选路径之后
		if (namesCopy==null) {
			namesCopy=node.getName();
		}else{
			namesCopy=namesCopy+" "+node.getName();
		}
		if (idsCopy==null) {
			idsCopy=String.valueOf(node.getId());
		}else{
			idsCopy=idsCopy+"-"+String.valueOf(node.getId());
		}
		//设置相应的名字和id参数
		bundle.putString("names", namesCopy);
		bundle.putString("ids", idsCopy);
		bundle.putLong("id", node.getId());
		Intent  intent = new Intent();
		intent.putExtra("bundle", bundle);
		intent.setClass(IndustryActivity.this, IndustryActivity.class);
		// The request code is what lets onActivityResult below recognise the child's reply.
		startActivityForResult(intent, CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Checks the result code first, then the request code; on a match the child's data is
		// passed on unchanged and this screen finishes. A back press from the child returns
		// RESULT_CANCELED (0), which leaves this screen open for another pick.
		switch (resultCode) {
		case CODE:
			if (requestCode==CODE) {
				setResult(CODE, data);
				finish();
			}
			break;
		default:
			break;
		}
	}
}

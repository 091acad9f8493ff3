/*
 * Shows a searchable list of cities read from FileUtils.getAllCityList, grouped by each City's
 * pxChar key, with one extra row (id 0, type 2, pxChar "1") that shows the state of device
 * location. The adapter's root TreeNode is the shared model: initData and searchDate fill it, sort
 * it, rebuild alphaIndexer from it and notify the list, while the location callbacks and
 * addLocateNode swap only the id-0 row. A side letter bar jumps to group starts through
 * alphaIndexer and flashes the touched letter in a floating overlay that is added to the
 * WindowManager. Tapping a city saves it through CommonBill, asks for a proxy ad for that city's
 * code, and then either returns a result or starts the next activity.
 */
package com.misavan.xjwifi.ui.location;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.auth.NetManager;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.view.MyLetterListView;
import com.misavan.xjwifi.ui.common.base.BaseMapActivity;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.jiebuy.ui.activitys.login.LoginActivity;
import com.misavan.xjwifi.util.FileUtils;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.xjwifi.vo.nearby.City;
import com.misavan.xjwifi.consts.CommonConsts;

import java.util.HashMap;
import java.util.List;

/**
 * 城市列表
 */
public class AllCityActivity extends BaseMapActivity implements View.OnClickListener {
	/**
	 * Floating letter overlay, attached straight to the WindowManager in initView; RemoveWindow
	 * hides it, and onDestroy detaches it.
	 */
	private TextView mDialogText;
	private ListView listView;
	private WindowManager mWindowManager;
	private MyLetterListView letterListView;
	private RemoveWindow mRemoveWindow = new RemoveWindow();
	/**
	 * Maps an uppercased pxChar key to the list index of the first row in that group;
	 * setAlphaIndexer rebuilds it after every sort.
	 */
	private HashMap<String, Integer> alphaIndexer;
	/**
	 * Holds the uppercased key at each index where a group starts and null at every other index.
	 */
	private String[] sections;
	/**
	 * Runs the deferred overlay attach and the delayed hide of the overlay letter.
	 */
	private Handler mHandler = new Handler();
	public ContactsAdapter listAdapter=null;
	public TextView topTile;
	private EditText editText;
	private ImageButton backBtn;
	/**
	 * Intent extra; the value "1" means the caller wants a result, so the back button is shown and
	 * a tap returns RESULT_OK instead of starting another activity.
	 */
	private String type;
	private CacheManager cacheManager;
	private CommonBill commonBill;
	private NetManager netManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_city);
		cacheManager=new CacheManager(getApplicationContext());
		commonBill=new CommonBill();
		netManager=new NetManager();
		initView();
	}
	
	private void removeWindow() {
		mDialogText.setVisibility(View.INVISIBLE);
	}

	/**
	 * Walks the already sorted rows and records each index where pxChar differs from the row
	 * before, e.g. keys "1","a","a","b" give 1→0, A→1, B→3. Every node's data must be a City, or
	 * the cast throws; an empty list gives an empty map.
	 */
	private void setAlphaIndexer(List<TreeNode> list) {
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[list.size()];
		for (int i = 0; i < list.size(); i++) 
		{
			String currentStr = ( (City) list.get(i).getData()).getPxChar();
			// Row 0 is compared against " ", so it starts a group unless its own key is " ".
			String previewStr = (i - 1) >= 0 ? ( (City) list.get(i - 1).getData()).getPxChar() : " ";
			if (!previewStr.equals(currentStr)) 
			{
				String name = ( (City) list.get(i).getData()).getPxChar();
				name = name.toUpperCase();
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
	}
	/**
	 * Replaces the location row with the "still locating" placeholder and sets its status: 0 on
	 * the first load, 1 when locating is retried after a failure. The pxChar "1" gives the row its
	 * own group, which getView labels with a fixed heading.
	 */
	private void addLocateNode(short status)
	{
		// 添加定位城市节点
		TreeNode locateCityNode = new TreeNode("\u6b63\u5728\u5b9a\u4f4d\u8bf7\u7a0d\u540e", false);
		locateCityNode.setType(2);
		locateCityNode.setId(0l);
		locateCityNode.setStatus(status);
		City city=new City();
		city.setPxChar("1");
		locateCityNode.setData(city);
		// Removing id 0 before adding keeps exactly one location row in the list.
		listAdapter.getRoot().removeNode(0l);
		listAdapter.getRoot().add(locateCityNode);
		listAdapter.getRoot().sortByABC();
		listAdapter.notifyDataSetChanged();
	}
	/**
	 * Turns a location result into the location row title: "X" plus "Y" gives "X-Y", a blank
	 * district gives just "X", and a null city gives the failure title that the click handler
	 * checks to retry.
	 */
	private void initLocate(String city,String districtName) 
	{
		if( city==null)
		{
			city="\u5b9a\u4f4d\u5931\u8d25";
		}else if(districtName != null && districtName.trim().length() != 0){
			city+="-"+districtName;
		}
		TreeNode locateCityNode = new TreeNode(city, false);
		locateCityNode.setType(2);
		locateCityNode.setId(0l);
		
		City c2=new City();
		c2.setPxChar("1");
		locateCityNode.setData(c2);
		listAdapter.getRoot().removeNode(0l);
		listAdapter.getRoot().add(locateCityNode);
		listAdapter.getRoot().sortByABC();
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Appends every city to the root and adds the placeholder location row. The caller must clear
	 * the root first; the watcher does this, and on first creation the root is still empty.
	 */
	private void initData() 
	{
		List<City> citys = FileUtils.getAllCityList();
		
		if(citys != null) 
		{
			for (City city : citys) 
			{
				TreeNode node = new TreeNode(city.getSiteName(), false);
				node.setId(city.getSiteId());
				node.setData(city);
				listAdapter.getRoot().add(node);
			}
		}
		// addLocateNode already sorts and notifies, but the cities added above are sorted again
		// here along with it before the indexer is rebuilt.
		addLocateNode((short)0);
		listAdapter.getRoot().sortByABC();
		setAlphaIndexer(listAdapter.getRoot().children);
		listAdapter.notifyDataSetChanged();
	}
	private void initView() 
	{
		mWindowManager = (WindowManager) this.getSystemService( WINDOW_SERVICE);
		listView = (ListView) findViewById(R.id.cityListview);
		// The adapter has to exist before initData, because initData writes into the adapter's
		// root.
		listAdapter=this.createListView(listView);
		initData();
		this.topTile=(TextView)this.findViewById(R.id.topTile);
		this.topTile.setText("\u57ce\u5e02\u5217\u8868");
		this.editText=(EditText)this.findViewById(R.id.search_eait);
		editText.addTextChangedListener(watcher);
		this.backBtn=(ImageButton)this.findViewById(R.id.back_button);
		type=getIntent().getStringExtra("type");
		if(type!=null && type.equals("1"))
		{
			this.backBtn.setVisibility(View.VISIBLE);
			this.backBtn.setOnClickListener(this);
		}
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDialogText = (TextView) inflater.inflate(R.layout.list_position,null);
		mDialogText.setVisibility(View.INVISIBLE);
		// Posting defers addView until the main thread has finished the work in progress,
		// including this onCreate.
		mHandler.post(new Runnable() 
		{
			@Override
			public void run() 
			{
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.TYPE_APPLICATION,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,PixelFormat.TRANSLUCENT);
				mWindowManager.addView(mDialogText, lp);
			}
		});
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
	}
	
	public ContactsAdapter createListView(ListView mListView){
		ContactsAdapter adapter = new ContactsAdapter(this);
		
		mListView.setAdapter(adapter);
		mListView.setCacheColorHint(0);
		// Returning false leaves scrolling and clicks to the ListView's own handling.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				TreeNode treeNode = (TreeNode) adapter.getItemAtPosition(position);
				// A tap on the failure row sends message 1, which retries locating; a tap on the
				// placeholder row does nothing.
				if(treeNode.getTitle().equals("\u5b9a\u4f4d\u5931\u8d25")){
					myhandler.sendEmptyMessage(1);
				}else if(treeNode.getTitle().equals("\u6b63\u5728\u5b9a\u4f4d\u8bf7\u7a0d\u540e")){
					
				}else{
					String cityName=treeNode.getTitle();
					String distractName=null;
					
					if(treeNode.getTitle()!=null && treeNode.getTitle().length()!=0){
						// A "City-District" title built by initLocate is split back into city and
						// district, and only the first two parts are used.
						if(treeNode.getTitle().indexOf("-")!=-1){
							String[] citys=treeNode.getTitle().split("-");
							cityName=citys[0];
							distractName=citys[1];
						}
						// The choice is saved, then saved again through the stored LocationInfo
						// when one exists, with its city and district overwritten first.
						commonBill.saveCity(getApplicationContext(),cityName,distractName);
						LocationInfo local = commonBill.getLocationInfo(getApplicationContext());
						if(local != null){
							local.setCity(cityName);
							local.setDistrict(distractName);
							commonBill.saveCity(getApplicationContext(), local.getCity(), local.getDistrict());
						}
						// Looks up the code for the chosen city name and requests the proxy ad for
						// it.
						commonBill.getProxyAd(getApplicationContext(), commonBill.getCityCode(getApplicationContext(), cityName));
					}
					Intent backIntent=new Intent();
					if(type!=null && type.equals("1"))
					{
						setResult(RESULT_OK, backIntent);
					}else{
						// redirect "MainActivity" opens MainFragmentActivity; "LoginActivity" or a
						// missing extra opens LoginActivity.
						String redirectActivity = getIntent().getStringExtra("redirectActivity");
						if (redirectActivity != null) {
							if ("MainActivity".equals(redirectActivity)) {
								backIntent.setClass(AllCityActivity.this, MainFragmentActivity.class);
							}else if ("LoginActivity".equals(redirectActivity)) {
								backIntent.setClass(AllCityActivity.this, LoginActivity.class);
							}
						}else {
							backIntent.setClass(AllCityActivity.this, LoginActivity.class);
						}
						startActivity(backIntent);
					}
					AllCityActivity.this.finish();
				}
			}
		});
		return adapter;
	}
	
	/**
	 * Message 1 puts the placeholder row in place with status 1 and starts locating again through
	 * the base class; ADD_PROXY_AD uses String.valueOf(msg.obj) as the city name, so a null obj
	 * becomes "null".
	 */
	public Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				addLocateNode((short)1);
				startLocation();
				break;
			case CommonConsts.ADD_PROXY_AD:
				commonBill.getProxyAd(getApplicationContext(), commonBill.getCityCode(getApplicationContext(), String.valueOf(msg.obj)));
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void locationFailureCallBack() {
		// Network authentication runs only when CacheManager holds user info; the location row is
		// marked failed either way.
		if (cacheManager.getUserInfo(getApplicationContext()) != null) {
			netManager.networkAuthentication(getApplicationContext(), false);
		}
		initLocate(null,null);
	}
	@Override
	public void locationSucceedCallBack() {
		// Uses the inherited city and district values to set the location row title.
		initLocate(city,district);
	}
	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener
	{
		@Override
		public void onTouchingLetterChanged(final String s) 
		{
			// "#" scrolls to the top without the overlay. For other letters, removing the pending
			// hide first makes the overlay stay for 2000 ms after the last touch, and letters with
			// no group in alphaIndexer show the overlay without scrolling.
			if(s.equals("#")){
				AllCityActivity.this.listView.setSelection(0);
			}else{
				mDialogText.setVisibility(View.VISIBLE);
				mDialogText.setText(s);
				mHandler.removeCallbacks(mRemoveWindow);
				mHandler.postDelayed(mRemoveWindow, 2000);
				if (alphaIndexer.get(s) != null) 
				{
					int position = alphaIndexer.get(s);
					AllCityActivity.this.listView.setSelection(position);
				}
			}
		}
	}
	private final class RemoveWindow implements Runnable 
	{
		public void run() {
			removeWindow();
		}
	}
	
	/**
	 * A flat adapter over the children of one expanded root TreeNode; its position is the index
	 * into root.
	 */
	public class ContactsAdapter extends BaseAdapter
	{
		private TreeNode root = new TreeNode(true);
		private Context context = null;
	
		public ContactsAdapter(Context context) {
			this.context = context;
			root.setExpand(true);
		}
	
		public TreeNode getRoot() {
			return root;
		}
	
		@Override
		public int getCount() {
			return root.size();
		}
	
		@Override
		public Object getItem(int position) {
			return root.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			// Returns the row position, not the city's site id.
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TreeViewHolder holder;
			// Inflates city_item once per recycled view and caches its three child views in a
			// TreeViewHolder tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.city_item, null);
				holder = new TreeViewHolder();
				holder.alphaText = (TextView) convertView.findViewById(R.id.alpha);
				holder.titleText = (TextView) convertView.findViewById(R.id.title);
				holder.location_button = (ImageView)convertView.findViewById(R.id.location_button);
	
				convertView.setPadding(0, 0, 0, 0);
				convertView.setTag(holder);
	
			} else {
				holder = (TreeViewHolder) convertView.getTag();
			}
	
			TreeNode node = root.get(position);
			holder.titleText.setText(node.getTitle());
			String currentStr = ((City) node.getData()).getPxChar();
			String previewStr = (position - 1) >= 0 ? ((City) root.get(position - 1).getData()).getPxChar(): " ";
			
			// A heading is shown only on the first row of a group; key "1" gets a fixed heading
			// label in place of the key itself.
			if (!previewStr.equals(currentStr)) {
				holder.alphaText.setVisibility(View.VISIBLE);
				currentStr=currentStr.toUpperCase();
				if(currentStr.equals("1")){
					currentStr="\u5b9a\u4f4d\u57ce\u5e02";
				}
				holder.alphaText.setText(currentStr);
			}else{
				holder.alphaText.setVisibility(View.GONE);
			}
			// On the location row, failure shows a still icon, the placeholder shows a spinning
			// icon, and a resolved city hides it. Other rows clear the animation and hide the
			// icon, because a recycled view may still carry both.
			if(node.getType()==2 && node.getId()==0l){
				if(node.getTitle().equals("\u5b9a\u4f4d\u5931\u8d25")){
					holder.location_button.clearAnimation();
					holder.location_button.setVisibility(View.VISIBLE);
				}else if(node.getTitle().equals("\u6b63\u5728\u5b9a\u4f4d\u8bf7\u7a0d\u540e")){
					holder.location_button.startAnimation(AnimationUtils.loadAnimation(AllCityActivity.this, R.anim.retateleft));
					holder.location_button.setVisibility(View.VISIBLE);
				}else{
					holder.location_button.clearAnimation();
					holder.location_button.setVisibility(View.GONE);
				}
			}else{
				holder.location_button.clearAnimation();
				holder.location_button.setVisibility(View.GONE);
			}
			return convertView;
		}
	
		public final class TreeViewHolder {
			private TextView alphaText;
			private ImageView location_button;
			private TextView titleText;
		}
	}

	// ///////////////////////搜索///////////////////////

	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Reads the EditText itself rather than s. Empty text rebuilds the full list with a
			// placeholder location row, and any other text rebuilds with matching cities only and
			// no location row.
			String searchTxt = editText.getText().toString();
			if (searchTxt == null || searchTxt.length() == 0) {
				listAdapter.getRoot().clear();
				initData();
			} else {
				listAdapter.getRoot().clear();
				searchDate(searchTxt);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Reloads the city list on every call and keeps only cities whose site name starts with the
	 * text, matching case-sensitively, then sorts, reindexes and refreshes the list as initData
	 * does.
	 */
	private void searchDate(String str) {
		List<City> citys = FileUtils.getAllCityList();
		if(citys != null) {
			for (City city : citys) {
				if (city.getSiteName().startsWith(str)) {
					TreeNode node = new TreeNode(city.getSiteName(), false);
					node.setId(city.getSiteId());
					node.setData(city);
					listAdapter.getRoot().add(node);
				}
			}
		}
		listAdapter.getRoot().sortByABC();
		setAlphaIndexer(listAdapter.getRoot().children);
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_button:
			AllCityActivity.this.finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The overlay was added directly to the WindowManager, so it has to be detached here when
		// the activity is destroyed.
		if (mWindowManager != null && mDialogText != null) {
			mWindowManager.removeView(mDialogText);
		}
	}
	
}

/*
 * Shop search screen that starts a search in three ways: typed text, hot-word chips and saved
 * history rows. init reads the search type and creates the cache manager, and the build methods
 * then bind views, listeners and data. buildData uses the cacheManager created in init, so init
 * must run first. Every path ends in postSearch, which adds new keywords to the database log and
 * opens ShopSearchResultActivity with the keyword and type.
 */
package com.misavan.jiebuy.ui.activitys.shop.search;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.db.DatabaseHelper;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.view.FlowLayout;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class ShopSearchActivity extends BaseActivity{
	

	private Button bt_search;
	private EditText et_search;
	
	private FlowLayout mFlowLayout;
	
	private ListView listview_search_history;
	private LinearLayout lin_history;
	private TextView tv_clear;
	private SearchHistoryAdapter historyAdapter;

	/**
	 * Replaced in init by the intent's "type" extra, or by "1" when that extra is empty; it is
	 * forwarded with every search.
	 */
	private String type = INIT_NODATA_NULL;

	private CacheManager cacheManager;


	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState, R.layout.shop_search_lay);
	}

	
	@Override
	protected void init(){
		super.init();
		cacheManager = new CacheManager(getApplicationContext());
		type = getIntent().getStringExtra("type");
		if(StringUtils.isEmpty(type)) {
			type = "1";
		}
	}


	@Override
	public void onClick(View v){
		switch (v.getId()){
			case R.id.bt_search:
				String keyWord = et_search.getText().toString();
				postSearch(keyWord);
				break;

			case R.id.tv_clear:
				clearHistoryAdapter();
				break;
		}
	}


	

	@Override
	protected void buildConvertView() {
		bt_search = (Button) findViewById(R.id.bt_search);
		et_search = (EditText) findViewById(R.id.et_search);

		mFlowLayout = (FlowLayout) findViewById(R.id.id_flowlayout);

		listview_search_history = (ListView) findViewById(R.id.listview_search_history);
		lin_history = (LinearLayout) findViewById(R.id.lin_history);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
	}


	@Override
	protected void buildListeners() {
		bt_search.setOnClickListener(this);
		tv_clear.setOnClickListener(this);
	}


	@Override
	protected void buildData() {
		// Each hot word becomes a TextView in the flow layout, and clicking it searches with that
		// view's own text.
		List<String> mVals = cacheManager.getHotWordList();
		LayoutInflater mInflater = LayoutInflater.from(this);
		for (int i = 0; i < mVals.size(); i++) {
			final TextView tv = (TextView) mInflater.inflate(
					R.layout.search_text_vew, mFlowLayout, false);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String keyWord = tv.getText().toString();
					postSearch(keyWord);
				}
			});
			tv.setText(mVals.get(i));
			mFlowLayout.addView(tv);
		}
		
		//历史记录
		final List<SearchLog> logList = new ArrayList<SearchLog>();
		// History rows are read with column 0 as the id and column 1 as the name; the cursor is
		// closed once every row is copied into logList.
		Cursor cursor = DatabaseHelper.getInstance(getApplicationContext()).selectShopSearchLog(0);
		while(cursor.moveToNext()){
			SearchLog searchLog = new SearchLog();
			searchLog.setId(cursor.getLong(0));
			searchLog.setName(cursor.getString(1));
			logList.add(searchLog);
		}
		cursor.close();
		
		historyAdapter = new SearchHistoryAdapter(this, logList);
		listview_search_history.setAdapter(historyAdapter);
		
		// With no saved rows, the whole history section is hidden.
		if(logList.size() <=0){
			lin_history.setVisibility(View.GONE);
		}
		
		
		listview_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked position indexes logList, the same list the adapter displays.
				String keyWord = logList.get(position).getName();
				postSearch(keyWord);
			}
		});
	}
	
	
	private void clearHistoryAdapter(){
		// Hides the history section, then deletes the saved search log in the database.
		lin_history.setVisibility(View.GONE);
		DatabaseHelper.getInstance(getApplicationContext()).delShopSearchLog(0, 0, true);
	}
	
	
	private void postSearch(String keyWord){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_search.getWindowToken(),0);
        
        // All spaces are removed, so " red shoes " becomes "redshoes". A keyword left empty starts
        // no search, though the keyboard has already been hidden.
        keyWord = keyWord.replace(" ", "");
		if(!keyWord.equals("")){
			Cursor cursor = DatabaseHelper.getInstance(getApplicationContext()).selectShopSearchLogByName(keyWord);
			// A keyword is inserted into the log only when no row with that name exists, so
			// repeated searches add no duplicates.
			if(cursor.getCount() == 0){
				DatabaseHelper.getInstance(getApplicationContext()).insertShopSearchLog(keyWord,0);
			}
			cursor.close();
			
			// The result screen reads this bundle back from the "data" extra and hands it to its
			// list fragment.
			Bundle bundle = new Bundle();
			bundle.putString("keyWord", keyWord);
			bundle.putString("type", type);
			Intent mIntent = new Intent();
			mIntent.putExtra("data",bundle);
			startActivity(ShopSearchResultActivity.class, mIntent);
		}
	}



	/**
	 * Holds one history row, the id and name read from the database cursor.
	 */
	public class SearchLog{
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public long getId(){
			return id;
		}

		public void setId(long id){
			this.id = id;
		}

		public long id;
		public String name;
	}
}

/*
 * Lets the user walk a province, city and area tree taken from CacheManager, then returns the
 * chosen node to the caller as an AddressInfo under MyAddressAdd.EXTRA_ADDRESS_INFO with
 * RESULT_OK. Only one list is visible at a time. A province click hides the province list and
 * shows its cities, while a city click either shows its areas or, when the city has no children,
 * returns at once. The header text collects the names picked so far. An area pick returns that
 * joined text as the region name, while a childless city returns only its own name. Leaving
 * without a pick finishes with no result set.
 */
package com.misavan.jiebuy.ui.activitys.my.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.tree.TextListAdapter;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNodeSimple;
import com.misavan.xjwifi.R;

import java.util.List;

public class MyAddressList extends BaseActivity{
	
	private ListView mLvProvince;
	private ListView mLvCity;
	private ListView mLvArea;
	private TextView mTvTitle;
	
	private List<TreeNodeSimple> proList;
	private List<TreeNodeSimple> cityList;
	private List<TreeNodeSimple> areaList;
	
	private TextListAdapter mProAdapter;
	private TextListAdapter mCityAdapter;
	private TextListAdapter mAreaAdapter;
	private CacheManager mManager;
	private long parentId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    title="选择城市";
		super.onCreate(savedInstanceState,R.layout.my_address_list);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void buildConvertView() {
		mLvProvince = (ListView) this.findViewById(R.id.lv_province);
		mLvCity = (ListView) this.findViewById(R.id.lv_city);
		mLvArea = (ListView) this.findViewById(R.id.lv_area);
		mTvTitle = (TextView) this.findViewById(R.id.tv_address);
	}

	@Override
	protected void buildListeners() {
		// Province level: the picked province's cities move into the city adapter and the header
		// starts with the province name.
		mLvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TreeNodeSimple treeNode = (TreeNodeSimple) parent
						.getItemAtPosition(position);
				mProAdapter.setSelectItem(position);
				mLvProvince.setVisibility(View.GONE);
				mLvCity.setVisibility(View.VISIBLE);
				mTvTitle.setVisibility(View.VISIBLE);
				mTvTitle.setText(treeNode.getName());
				cityList = treeNode.getChildren();
				// Children are added after whatever the city adapter's root already holds; it is
				// not cleared first.
				for (TreeNodeSimple industryNode : cityList) {
					mCityAdapter.getRoot().add(industryNode);
				}
				mCityAdapter.notifyDataSetChanged();
			}
		});

		mLvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TreeNodeSimple treeNode = (TreeNodeSimple) parent
						.getItemAtPosition(position);
				mCityAdapter.setSelectItem(position);
				mLvCity.setVisibility(View.GONE);
				mLvArea.setVisibility(View.VISIBLE);
				// Names are joined with no separator, so "Hubei" followed by "Wuhan" shows
				// "HubeiWuhan".
				mTvTitle.setText(mTvTitle.getText().toString() + treeNode.getName());
				// A city with children leads to the area level. A city without children is itself
				// the final pick.
				if (treeNode.isChildren()) {
					List<TreeNodeSimple> mChilds = treeNode.getChildren();
					for (TreeNodeSimple industry : mChilds) {
						mAreaAdapter.getRoot().add(industry);
					}
					mAreaAdapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent();
					AddressInfo addrInfo = new AddressInfo();
					// The node id goes into addrId, but MyAddressAdd reads only the code and the
					// name from this result.
					addrInfo.setAddrId(treeNode.getId());
					addrInfo.setCityabCode(treeNode.getCode());
					addrInfo.setCityabCodeName(treeNode.getName());
					intent.putExtra(MyAddressAdd.EXTRA_ADDRESS_INFO, addrInfo);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});

		mLvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TreeNodeSimple treeNode = (TreeNodeSimple) parent
						.getItemAtPosition(position);
				mAreaAdapter.setSelectItem(position);
				// The full path, for example "HubeiWuhanHongshan", becomes the region name that
				// MyAddressAdd shows in its region label.
				String cityName = mTvTitle.getText().toString()
						+ treeNode.getName();
				mTvTitle.setText(cityName);
				Intent intent = new Intent();
				AddressInfo addrInfo = new AddressInfo();
				addrInfo.setAddrId(treeNode.getId());
				addrInfo.setCityabCode(treeNode.getCode());
				addrInfo.setCityabCodeName(cityName);
				intent.putExtra(MyAddressAdd.EXTRA_ADDRESS_INFO, addrInfo);
				setResult(RESULT_OK, intent);
			    finish();
			}
		});
	}

	@Override
	protected void buildData() {
		mManager = new CacheManager();

		// The tree's root is not shown; its direct children are the provinces.
		proList = mManager.getProvinceTree().getChildren();

		mProAdapter = new TextListAdapter(this, 0,false);
		mLvProvince.setAdapter(mProAdapter);
		// A cache colour hint of 0 is transparent, which keeps the list background from changing
		// while it scrolls.
		mLvProvince.setCacheColorHint(0);
		for (TreeNodeSimple industryNode : proList) {
			mProAdapter.getRoot().add(industryNode);
		}
		mProAdapter.notifyDataSetChanged();

		// The city and area adapters start empty and are filled only by the click handlers above.
		mCityAdapter = new TextListAdapter(this, 0,false);
		mLvCity.setAdapter(mCityAdapter);
		mLvCity.setCacheColorHint(0);

		mAreaAdapter = new TextListAdapter(this, 0,false);
		mLvArea.setAdapter(mAreaAdapter);
		mLvArea.setCacheColorHint(0);
	}
	
	TreeNodeSimple proNode = new TreeNodeSimple();
	TreeNodeSimple cityNode = new TreeNodeSimple();
	TreeNodeSimple areaNode = new TreeNodeSimple();
}

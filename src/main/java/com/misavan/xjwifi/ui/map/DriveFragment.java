/*
 * Lists driving routes in the same layout and adapter type as the bus list. Tapping an item opens
 * MapShowRouteActivity with the chosen BusLineInfo under "lineinfo".
 */
package com.misavan.xjwifi.ui.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.misavan.xjwifi.R;

import java.util.List;

public class DriveFragment extends Fragment {

	// 定义数据适配器
	MapRouteAdapter adapter;

	/**
	 * Needs onCreateView to have run first, since adapter is null before then. Unlike the bus
	 * list, this passes the list straight through with no empty-state handling.
	 */
	public void setDriveLineList(List<BusLineInfo> busLineInfo) {
		adapter.setList(busLineInfo);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_bus_layout, null);
		ListView map_bus_list = (ListView) view.findViewById(R.id.map_bus_list);
		adapter = new MapRouteAdapter(getActivity());
		map_bus_list.setAdapter(adapter);
		map_bus_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				BusLineInfo info = (BusLineInfo) parent
						.getItemAtPosition(position);
				Intent i = new Intent(getActivity(),
						MapShowRouteActivity.class);
				i.putExtra("lineinfo", info);
				startActivity(i);
			}
		});
		return view;
	}

}

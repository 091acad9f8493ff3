/*
 * Lists route entries in a ListView and opens MapShowRouteActivity with the tapped BusLineInfo
 * passed as the "lineinfo" extra; the rows are supplied from outside through setWalkLineList.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.misavan.xjwifi.R;

import java.util.List;

public class WalkFragment extends Fragment {
	MapRouteAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_bus_layout, null);
		ListView map_bus_list = (ListView) view.findViewById(R.id.map_bus_list);
		adapter = new MapRouteAdapter(getActivity());
		map_bus_list.setAdapter(adapter);
		map_bus_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition returns the adapter's item for the tapped row, which must be a
				// BusLineInfo for the cast to hold.
				BusLineInfo info = (BusLineInfo) parent
						.getItemAtPosition(position);
				Intent i = new Intent(getActivity(), MapShowRouteActivity.class);
				i.putExtra("lineinfo", info);
				startActivity(i);
			}
		});
		return view;
	}

	/**
	 * The adapter exists only after onCreateView has run, so calling this earlier hits a null
	 * adapter.
	 */
	public void setWalkLineList(List<BusLineInfo> busLineInfo) {
		adapter.setList(busLineInfo);
	}

}

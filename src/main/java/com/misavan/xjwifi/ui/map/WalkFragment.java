/*
 * Lists walk route entries and opens a route display screen for the entry that is tapped.
 * MapActivity sends results through setWalkLineList, which writes to the adapter created in
 * onCreateView, so results can arrive only after the view exists.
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

public class WalkFragment extends Fragment {

	public void setWalkLineList(List<BusLineInfo> busLineInfo) {
		adapter.setList(busLineInfo);
	}
	MapRouteAdapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the bus list layout and its list id.
		View view = inflater.inflate(R.layout.map_bus_layout, null);
		ListView map_bus_list = (ListView)view.findViewById(R.id.map_bus_list);
		adapter = new MapRouteAdapter(this.getActivity());
		map_bus_list.setAdapter(adapter);
		map_bus_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				BusLineInfo info = (BusLineInfo) arg0.getItemAtPosition(arg2);
				Intent i = new Intent(getActivity(),MapShowRouteActivity.class);
				// The tapped BusLineInfo is passed whole as the lineinfo extra.
				i.putExtra("lineinfo", info);
				startActivity(i);
			}
		});
		return view;
	}
}

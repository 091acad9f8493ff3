/*
 * Lists the driving route found by MapActivity and opens MapShowRouteActivity with the tapped
 * entry under "lineinfo". It reuses the bus layout but never looks up its no-content view, so an
 * empty list simply shows no rows.
 */
package com.misavan.jiebuy.ui.activitys.map;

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
	MapRouteAdapter adapter;
	
	public void setDriveLineList(List<BusLineInfo> busLineInfo){
		// This needs onCreateView to have run first, because that is where the adapter is created.
		adapter.setList(busLineInfo);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_bus_layout, null);
		ListView map_bus_list = (ListView) view.findViewById(R.id.map_bus_list);
		adapter = new MapRouteAdapter(getActivity());
		map_bus_list.setAdapter(adapter);
		map_bus_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BusLineInfo info = (BusLineInfo) parent.getItemAtPosition(position);
				Intent i = new Intent(getActivity(),MapShowRouteActivity.class);
				i.putExtra("lineinfo", info);
				startActivity(i);
			}
		});
		return view;
	}
}

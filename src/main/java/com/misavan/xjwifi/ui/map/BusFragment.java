/*
 * Shows a list of BusLineInfo routes, or a no-content text when there are none. Tapping an item
 * opens MapShowRouteActivity with that BusLineInfo in the extra "lineinfo".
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
import android.widget.TextView;

import com.misavan.xjwifi.R;

import java.util.List;

public class BusFragment extends Fragment {
	private MapRouteAdapter adapter;
	private ListView map_bus_list;
	private TextView no_content;

	/**
	 * Usable only after onCreateView, because the views and the adapter are null before then. A
	 * null or empty list hides the list but leaves the adapter's earlier items in place.
	 */
	public void setBusLineList(List<BusLineInfo> busLineInfo) {
		if(busLineInfo != null && busLineInfo.size() > 0){
			map_bus_list.setVisibility(View.VISIBLE);
			no_content.setVisibility(View.GONE);
			adapter.setList(busLineInfo);
		}else{
			map_bus_list.setVisibility(View.GONE);
			no_content.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_bus_layout, null);
		no_content = (TextView) view.findViewById(R.id.no_content);
		map_bus_list = (ListView) view.findViewById(R.id.map_bus_list);
		adapter = new MapRouteAdapter(getActivity());
		map_bus_list.setAdapter(adapter);
		map_bus_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's items are expected to be BusLineInfo, since the cast relies on it.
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

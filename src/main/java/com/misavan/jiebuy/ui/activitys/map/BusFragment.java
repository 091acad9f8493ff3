/*
 * Shows the transit routes found by the route search as a list, or a no-content message when there
 * are none. The host pushes results in through setBusLineList, after onCreateView has built the
 * views and the adapter. Tapping a row sends that entry to MapShowRouteActivity, parcelled under
 * "lineinfo".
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
import android.widget.TextView;

import com.misavan.xjwifi.R;

import java.util.List;

public class BusFragment extends Fragment {

	private TextView no_content;
	private ListView map_bus_list;
	private MapRouteAdapter adapter;
	
	public void setBusLineList(List<BusLineInfo> busLineInfo){
		// A null or empty list hides the list and shows the message. In that case the adapter
		// keeps whatever rows it had before.
		if (busLineInfo!=null&&busLineInfo.size()>0) {
			map_bus_list.setVisibility(View.VISIBLE);
			no_content.setVisibility(View.GONE);
			adapter.setList(busLineInfo);
		}else{
			map_bus_list.setVisibility(View.GONE);
			no_content.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_bus_layout, null);
		no_content = (TextView) view.findViewById(R.id.no_content);
		map_bus_list = (ListView) view.findViewById(R.id.map_bus_list);
		adapter = new MapRouteAdapter(getActivity());
		map_bus_list.setAdapter(adapter);
		map_bus_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BusLineInfo info = (BusLineInfo) parent.getItemAtPosition(position);
				Intent i = new Intent(getActivity(),MapShowRouteActivity.class);
				// The entry travels as a Parcelable, so the receiving screen gets a copy rebuilt
				// through BusLineInfo.CREATOR.
				i.putExtra("lineinfo", info);
				startActivity(i);
			}
		});
		return view;
	}
}

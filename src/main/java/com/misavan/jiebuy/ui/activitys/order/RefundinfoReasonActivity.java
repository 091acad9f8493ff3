/*
 * Lets the user pick one refund reason from a fixed list and hands it back to the calling screen.
 * The intent's "pos" extra sets which row is marked first. A row tap moves cur_pos and redraws the
 * list, and the inner adapter reads cur_pos to show the marker on that row only. Save returns the
 * chosen text and a one-based position with RESULT_OK.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class RefundinfoReasonActivity extends BaseActivity {
	/**
	 * Static list filled once by the static block, so every instance shares it; the order of
	 * entries sets both the row index and the returned pos.
	 */
	public static List<String> beans = new ArrayList<String>();
	
	static {
		beans.add("图案与描述不符");
		beans.add("效果不好/不喜欢/不想要");
		beans.add("服务不满意");
		beans.add("没收到货");
		beans.add("主商品有损坏");
	}
	
	private ListView listView;
	private StringSelectedAdapter pagingAdapter;
	private Button saveBtn;

	/**
	 * Zero-based index of the marked row; it is 0, the first reason, until buildData applies the
	 * incoming extra.
	 */
	private int cur_pos=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.modify_refundinfo_reason);
	}

	@Override
	protected void init() {
		super.init();
		title = getResources().getString(R.string.refund_reason);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_butt:
			Intent intent = new Intent();
			// An index outside the list, for example 5 or more with five reasons, leaves the
			// intent without extras, but RESULT_OK is still returned.
			if(cur_pos<beans.size()&&cur_pos>=0)
			{
				intent.putExtra("message", beans.get(cur_pos));
				// Returned one-based: picking the first reason, index 0, sends pos 1.
				intent.putExtra("pos", cur_pos+1);
			}
			
			setResult(RESULT_OK, intent);
			finish();
			break;

		}
	}

	@Override
	protected void buildConvertView() {
		saveBtn = (Button) findViewById(R.id.save_butt);
		listView = (ListView) findViewById(R.id.ref_list_view);
		pagingAdapter = createListView(listView);
	}

	@Override
	protected void buildListeners() {
		saveBtn.setOnClickListener(this);
	}

	@Override
	protected void buildData() {
		// The extra is used as a zero-based index as it stands, and a missing extra gives 0.
		int pos=getIntent().getIntExtra("pos", 0);
		for (int i=0;i<beans.size();i++) {
			String data = beans.get(i);
			// Copies every reason into the adapter's backing list from HolderAdapter before the
			// single redraw below.
			pagingAdapter.getRoot().add(data);
		}
		cur_pos=pos;
		pagingAdapter.notifyDataSetChanged();
	}

	public StringSelectedAdapter createListView(ListView listView) {
		StringSelectedAdapter listAdapter = new StringSelectedAdapter(this);
		listView.setAdapter(listAdapter);
		listView.setCacheColorHint(0);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> groupListAdapter, View v,
					int childPosition, long id) {
				// Only moves the mark and redraws; nothing is returned until save is pressed.
				cur_pos=childPosition;
				pagingAdapter.notifyDataSetChanged();
			}
		});
		return listAdapter;
	}

	/**
	 * Inner (non-static) class, so bindViewData can read the activity's cur_pos.
	 */
	public class StringSelectedAdapter extends HolderAdapter<String> {

		public StringSelectedAdapter(Context context) {
			super(context);
		}

		@Override
		public View buildConvertView(LayoutInflater layoutInflater) {
			return layoutInflater.inflate(R.layout.string_selected_node, null);
		}

		@Override
		public Object buildHolder(View convertView, String t) {
			StringSelectedHolder holder = new StringSelectedHolder();
			holder.messageText = (TextView) convertView
					.findViewById(R.id.message);
			holder.rbLightImg = (ImageView) convertView
					.findViewById(R.id.rb_light);
			return holder;
		}

		@Override
		public void bindViewData(View convertView, Object holder, String t,
				int position) {
			StringSelectedHolder viewHolder = (StringSelectedHolder) holder;
            viewHolder.messageText.setText(t);
            // The else branch clears the marker on recycled rows; with cur_pos 2 only the third
            // row shows rb_light, and an out-of-range cur_pos marks none.
            if(position == cur_pos){ 
            	viewHolder.rbLightImg.setVisibility(View.VISIBLE);
            }else{
            	viewHolder.rbLightImg.setVisibility(View.GONE);
            }
		}
		public final class StringSelectedHolder {
			public TextView messageText;
			public ImageView rbLightImg;
		}
	}

}

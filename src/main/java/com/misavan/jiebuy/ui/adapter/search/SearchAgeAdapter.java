/*
 * Shows age filter options, rendering a bounded range as start~end and an open one as its start
 * text alone.
 */
package com.misavan.jiebuy.ui.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.SearchAgeInfo;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.xjwifi.R;

import java.util.List;

/**
 * 年龄筛选列表：有上限的行显示 "起~止"，其余（无限制、35+）只显示起始文字
 */
public class SearchAgeAdapter extends HolderAdapter<SearchAgeInfo> {

	public SearchAgeAdapter(List<SearchAgeInfo> listData, Context context) {
		// The parent constructor takes the context first, so the two arguments are swapped here.
		super(context, listData);
	}

	@Override
	public View buildConvertView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.item_search_age, null);
	}

	@Override
	public Object buildHolder(View convertView, SearchAgeInfo t) {
		// The holder is the row's TextView itself, which bindViewData casts back.
		return convertView.findViewById(R.id.search_age_tv);
	}

	@Override
	public void bindViewData(View convertView, Object holder, SearchAgeInfo t, int position) {
		// Example: start "18" with end "25" shows "18~25", while an end of null or "" shows only
		// "18".
		String end = t.getAge_end();
		((TextView) holder).setText(end == null || end.length() == 0 ? t.getAge_start()
				: t.getAge_start() + "~" + end);
	}
}

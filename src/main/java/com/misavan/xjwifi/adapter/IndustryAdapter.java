/*
 * Lists industry names: each entry of the given TreeNodeSimple list becomes one industry_node row
 * showing its name. The row's single TextView is cached in an IndustryHolder on the view tag.
 */
package com.misavan.xjwifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNodeSimple;

import java.util.List;

public class IndustryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<TreeNodeSimple> industries;
	
	public IndustryAdapter(List<TreeNodeSimple> industries,Context context){
		// The caller's list is kept by reference, so the count and rows follow later changes to it
		// once the adapter is notified.
		this.industries = industries; inflater = LayoutInflater.from(context);
		
	}
	@Override
	public int getCount() {
		return industries.size();
	}

	@Override
	public Object getItem(int positon) {
		return industries.get(positon);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TreeNodeSimple industry = industries.get(position);
		IndustryHolder  viewHolder = null;
		// The row is inflated and its TextView cached only when no recycled row is passed in.
		if(view == null){
			view = inflater.inflate(R.layout.industry_node, null);
			viewHolder = new IndustryHolder ();
			viewHolder.setIndustryNameText((TextView) view.findViewById(R.id.industry_name_text));
			view.setTag(viewHolder);
		}else{
			viewHolder = (IndustryHolder ) view.getTag();
		}
		viewHolder.getIndustryNameText().setText(industry.getName());
		return view;
	}
	
	/**
	 * Holds the one TextView of a row so that rebinding skips findViewById.
	 */
	class IndustryHolder{
		private TextView industryNameText;

		public TextView getIndustryNameText() {
			return industryNameText;
		}

		public void setIndustryNameText(TextView industryNameText) {
			this.industryNameText = industryNameText;
		}
		
		
	}
}

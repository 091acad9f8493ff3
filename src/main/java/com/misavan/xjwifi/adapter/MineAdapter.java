/*
 * Feeds a list view from a list of MoreFunction entries, choosing the row layout from the type
 * fixed at construction. Type 1 rows show a label, an icon and a count badge, and any other type
 * shows only the label. getView recycles rows through a ViewHolder kept in each row's tag, and the
 * getter and setter let callers read or swap the backing list.
 */
package com.misavan.xjwifi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.vo.MoreFunction;

import java.util.List;

/**
 *
 *个人中心Adapter
 */
public class MineAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<MoreFunction> functions;
	/**
	 * Read on every getView call. Holders built for a type other than 1 have no image or count
	 * view, so only the type 1 branches touch those views.
	 */
	private int type;
	public MineAdapter(Context context , List<MoreFunction> functions,int type){
		this.inflater = LayoutInflater.from(context) ;
		this.functions = functions ;
		this.type = type ;
	}
	
	@Override
	public int getCount() {
		return functions.size();
	}

	@Override
	public Object getItem(int position) {
		return functions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoreFunction function = functions.get(position) ;
		ViewHolder viewHolder;
		// A fresh row is inflated and its views are looked up once. Recycled rows take the holder
		// back from the tag, which skips findViewById.
		if (convertView == null) {
			if(type==1){
			convertView = inflater.inflate(R.layout.mine_node, null);
			viewHolder = new ViewHolder() ;
			viewHolder.setTextView((TextView)convertView.findViewById(R.id.mine_btn)) ;
			viewHolder.setNum((TextView)convertView.findViewById(R.id.wait_finish_num)) ;
			viewHolder.setImageView((ImageView)convertView.findViewById(R.id.icon));
			}else{
				convertView = inflater.inflate(R.layout.down_item, null);
				viewHolder = new ViewHolder() ;
				viewHolder.setTextView((TextView)convertView.findViewById(R.id.mine_btn)) ;
			}
			convertView.setTag(viewHolder) ;
		} else {
			viewHolder = (ViewHolder)convertView.getTag() ;
		}
		viewHolder.getTextView().setText(function.getImageIdIntroduced()) ;
		// An icon id of 0 leaves the image view as it was, so only nonzero resource ids are
		// applied.
		if (type==1 && function.getTextPicId() !=0) {
			viewHolder.getImageView().setImageResource(function.getTextPicId()) ;
		}
		if(type==1){
			// The badge is hidden when the count is 0 or below. For example, a count of 3 shows
			// "3", and a count of 0 hides the badge even on a recycled row that showed one before.
			if(function.getNum()>0){
				viewHolder.getNum().setVisibility(View.VISIBLE) ;
				viewHolder.getNum().setText(String.valueOf(function.getNum())) ;
				}else{
					viewHolder.getNum().setVisibility(View.GONE) ;
				}
		}
		
		return convertView;
	}
	
	
	public List<MoreFunction> getFunctions() {
		return functions;
	}
	/**
	 * Replaces the list without notifying the view; getCount and getView use whichever list is set
	 * when they run.
	 */
	public void setFunctions(List<MoreFunction> functions) {
		this.functions = functions;
	}

	class ViewHolder{
		private ImageView imageView ;
		private TextView textView ;
		private TextView num ;
		public ImageView getImageView() {
			return imageView;
		}
		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
		public TextView getTextView() {
			return textView;
		}
		public void setTextView(TextView textView) {
			this.textView = textView;
		}
		public TextView getNum() {
			return num;
		}
		public void setNum(TextView num) {
			this.num = num;
		}
		
		
	}
}

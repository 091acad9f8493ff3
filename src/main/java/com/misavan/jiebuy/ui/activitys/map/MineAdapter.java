/*
 * Adapts a list of MoreFunction entries to rows in one of two layouts, chosen by the type given to
 * the constructor. Type 1 rows carry a label, an icon and a count badge. Any other type gets a
 * label-only row, as CustomPopupMenu uses with type 2. Views are recycled through a ViewHolder
 * stored in each row's tag.
 */
package com.misavan.jiebuy.ui.activitys.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.MoreFunction;
import com.misavan.xjwifi.R;

import java.util.List;

public class MineAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<MoreFunction> functions;
	/**
	 * Fixed for the adapter's lifetime, so a recycled row always has the layout that this type
	 * inflated.
	 */
	private int type;

	public MineAdapter(Context context, List<MoreFunction> functions,int type) {
		this.inflater = LayoutInflater.from(context);
		this.functions = functions;
		this.type = type;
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		MoreFunction function = functions.get(position);
		// Only type 1 looks up the count and icon views. For other types those holder fields stay
		// null, which is why every later use of them is guarded by type == 1.
		if (view == null) {
			if(type == 1){
				view = inflater.inflate(R.layout.mine_node, null);
				viewHolder = new ViewHolder();
				viewHolder.setTextView((TextView) view.findViewById(R.id.mine_btn));
				viewHolder.setNum((TextView) view.findViewById(R.id.wait_finish_num));
				viewHolder.setImageView((ImageView) view.findViewById(R.id.icon));
			}else{
				view = inflater.inflate(R.layout.down_item, null);
				viewHolder = new ViewHolder();
				viewHolder.setTextView((TextView) view.findViewById(R.id.mine_btn));
			}
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		
		viewHolder.getTextView().setText(function.getImageIdIntroduced());

			// A zero resource id means no icon, which leaves whatever image the layout or a
			// recycled row already shows.
			if(type == 1 && function.getTextPicId() != 0){
				viewHolder.getImageView().setImageResource(function.getTextPicId());
			}

			if (type == 1) {
				// A positive count shows the badge with that number, so 3 shows "3". Zero or less
				// hides the badge.
				if(function.getNum() > 0){
					viewHolder.getNum().setVisibility(View.VISIBLE);
					viewHolder.getNum().setText(String.valueOf(function.getNum()));
				}else{
					viewHolder.getNum().setVisibility(View.GONE);
				}
			}
		
		return view;
	}
	
	class ViewHolder{
		private TextView textView;
		private TextView num;
		private ImageView imageView;
		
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

	public List<MoreFunction> getFunctions() {
		return functions;
	}

	public void setFunctions(List<MoreFunction> functions) {
		this.functions = functions;
	}

}

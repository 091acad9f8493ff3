/*
 * Feeds a grid or list of "more" function entries, each an icon plus a localized label, built once
 * in the constructor from two parallel resource-id arrays in ExpressUtil. getView then binds each
 * entry to a recycled row through a ViewHolder kept in the view's tag.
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
import com.misavan.xjwifi.util.ExpressUtil;
import com.misavan.xjwifi.vo.MoreFunction;

import java.util.ArrayList;
import java.util.List;

/*
 * 加号更多adapter
 */
public class ChatMoreAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MoreFunction> mores;
	
	public ChatMoreAdapter(Context context){
		inflater = LayoutInflater.from(context);
		mores = new ArrayList<MoreFunction>();
		// Both arrays are read with the same i, so moreText() must be at least as long as
		// moreImageId(). Each entry stores its index as its position.
		for(int i = 0; i < ExpressUtil.moreImageId().length; i++){
			MoreFunction more = new MoreFunction();
			more.setImageId(ExpressUtil.moreImageId()[i]);
			more.setImageIdIntroduced(context.getResources().getString(ExpressUtil.moreText()[i]));
			more.setPosition(i);
			mores.add(more);
		}
	}
	@Override
	public int getCount() {
		return mores.size();
	}

	@Override
	public Object getItem(int positon) {
		return mores.get(positon);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		MoreFunction more = mores.get(position);
		ViewHolder viewHolder = null;
		// A null view means no recycled row is available, so inflate one and cache its child
		// lookups in the tag; later calls then skip findViewById.
		if(view == null){
			view = inflater.inflate(R.layout.more_image, null);
			viewHolder = new ViewHolder();
			
			viewHolder.setImage((ImageView) view.findViewById(R.id.image));
			viewHolder.setText((TextView) view.findViewById(R.id.image_introduced));
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		// The icon is applied as the view's background, not as its image source.
		viewHolder.getImage().setBackgroundResource(more.getImageId());
		viewHolder.getText().setText(more.getImageIdIntroduced());
		return view;
	}
	
	/**
	 * Holds the two child views of one row and is created once per inflated view.
	 */
	class ViewHolder{
		private ImageView image;
		private TextView text;
		public ImageView getImage() {
			return image;
		}
		public void setImage(ImageView image) {
			this.image = image;
		}
		public TextView getText() {
			return text;
		}
		public void setText(TextView text) {
			this.text = text;
		}
	}
}

/*
 * Supplies the entries for the extra chat actions. The constructor builds one MoreFunction per
 * icon from ExpressUtil's parallel arrays of drawable ids and string-resource ids. getView binds
 * each entry's icon and caption through a ViewHolder cached in the row's tag.
 */
package com.misavan.jiebuy.ui.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.MoreFunction;
import com.misavan.jiebuy.uitl.ExpressUtil;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class ChatMoreAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<MoreFunction> mores;
	
	public ChatMoreAdapter(Context context){
		inflater = LayoutInflater.from(context);
		mores = new ArrayList<MoreFunction>();
    	// Icons and captions are paired by index, so moreText() must have at least as many entries
    	// as moreImageId(), or the lookup throws ArrayIndexOutOfBoundsException. Each caption
    	// resource is resolved to a String once, here.
    	for(int i=0; i<ExpressUtil.moreImageId().length; i++){
    		MoreFunction more = new MoreFunction();
    		more.setImageId(ExpressUtil.moreImageId()[i]);
    		more.setImageIdIntroduced(context.getResources().getString(ExpressUtil.moreText()[i]));
    		// The stored index equals the adapter position, because entries are appended in loop
    		// order.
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
		ViewHolder viewHolder;
		// Only a fresh row inflates more_image and looks up its two views; a recycled row reuses
		// the holder stored in its tag.
		if(view == null){
			view = inflater.inflate(R.layout.more_image, null);
			viewHolder = new ViewHolder();
			viewHolder.setImage((ImageView)view.findViewById(R.id.image));
			viewHolder.setText((TextView)view.findViewById(R.id.image_introduced));
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) view.getTag();
		}
		// The icon is set as the ImageView's background, not its image source.
		viewHolder.getImage().setBackgroundResource(more.getImageId());
		viewHolder.getText().setText(more.getImageIdIntroduced());
		return view;
	}
	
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

/*
 * Supplies the grid of share targets. The constructor pairs each image resource id from
 * ExpressUtil.shareImageId() with the string at the same index of shareImageId_Text(). Each pair
 * becomes a MoreFunction whose position equals that index. getView inflates share_image cells and
 * keeps their child views in a ViewHolder tag, so recycled cells skip findViewById.
 */
package com.misavan.jiebuy.ui.activitys.common.share;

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

public class ShareAdapter extends BaseAdapter {
	
	private Context context;
	
	private LayoutInflater inflater;

	private List<MoreFunction> mores;

	private int [] shareImgId;
	
	private int [] shareImgTextId;
	
	public ShareAdapter(Context ctx){
		this.context = ctx;
		inflater = LayoutInflater.from(context);
		mores = new ArrayList<MoreFunction>();
		shareImgId=ExpressUtil.shareImageId();
		shareImgTextId = ExpressUtil.shareImageId_Text();
		// The loop is bounded by the image array, so the text array must be at least as long or
		// getString reads past its end.
		for(int i=0;i<shareImgId.length;i++){
			MoreFunction more=new MoreFunction();
			more.setImageId(shareImgId[i]);
			more.setImageIdIntroduced(context.getResources().getString(shareImgTextId[i]));
			// ShareDialog switches on this stored index, so reordering the two arrays changes
			// which share action an entry starts.
			more.setPosition(i);
			mores.add(more);
		}
	}
	
	public int getCount() {
		return mores.size();
	}

	public Object getItem(int positon) {
		return mores.get(positon);
	}

	public long getItemId(int positon) {
		return positon;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		MoreFunction more = mores.get(position);
		ViewHolder viewHolder;
		if(view == null){
			view = inflater.inflate(R.layout.share_image, null);
			viewHolder = new ViewHolder();
			viewHolder.setImage((ImageView)view.findViewById(R.id.image));
			viewHolder.setText((TextView)view.findViewById(R.id.image_introduced));
			view.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)view.getTag();
		}
		// Image and text are set on every call, including for recycled views, so a reused cell
		// never shows the previous item's content.
		viewHolder.getImage().setBackgroundResource(more.getImageId());
		viewHolder.getText().setText(more.getImageIdIntroduced());
		return view;
	}

	public List<MoreFunction> getMores() {
		return mores;
	}

	public void setMores(List<MoreFunction> mores) {
		// Swapping the list does not refresh the grid by itself; notifyDataSetChanged is needed
		// for the change to appear.
		this.mores = mores;
	}

	class ViewHolder {
		
		private ImageView image;

		private TextView text;
		
		private TextView priceText;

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

		public TextView getPriceText() {
			return priceText;
		}

		public void setPriceText(TextView priceText) {
			this.priceText = priceText;
		}
		
	}
}

/*
 * Supplies a share menu whose rows each show an icon, a label and an optional price line. The
 * constructor pairs each drawable id with the string id at the same index to make a MoreFunction
 * entry, so the list starts with three rows in array order. setMores can swap in another list
 * whose entries may carry a price, plus a flag that changes how that price is shown.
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
import com.misavan.jiebuy.bl.vo.MoreFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its own entries from the image and text id arrays below; setMores can replace them.
 */
public class ShareAdapter extends BaseAdapter{

	private LayoutInflater inflater ;
	private List<MoreFunction> mores ;
	
	/**
	 * Parallel arrays: index i of shareImgId goes with index i of shareImgTextId, so both must
	 * keep the same length or the constructor loop reads past the shorter one.
	 */
	private int []shareImgId ;
	private int []shareImgTextId ;
	
	/**
	 * Kept for the string and colour lookups that getView makes on every bind.
	 */
	private Context context ;
	public ShareAdapter(Context context){
		this.context = context ;
		inflater = LayoutInflater.from(context) ;
		mores = new ArrayList<MoreFunction>() ;
		
		// 腾讯微博、微信好友、微信朋友圈 (the main version's ExpressUtil lists only the two WeChat rows)
		shareImgId = new int[]{R.drawable.sns_qq_icon, R.drawable.sns_weixin_icon, R.drawable.sns_weixin_timeline_icon} ;
		shareImgTextId = new int[]{R.string.tx_wb, R.string.wx_wb, R.string.pyq_wb} ;
		for (int i = 0; i < shareImgId.length ; i++) {
			MoreFunction more = new MoreFunction() ;
			more.setImageId(shareImgId[i]) ;
			more.setImageIdIntroduced(context.getResources().getString(shareImgTextId[i])) ;
			// The recorded position matches the row index, 0 to 2 for the built-in entries.
			more.setPosition(i) ;
			mores.add(more) ;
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
		MoreFunction more = mores.get(position) ;
		final ViewHolder viewHolder;
		if (view == null) {
			view = inflater.inflate(R.layout.share_image, null) ;
			viewHolder = new ViewHolder() ;
			viewHolder.setImage((ImageView) view.findViewById(R.id.image)) ;
			viewHolder.setText((TextView) view.findViewById(R.id.image_introduced)) ;
			viewHolder.setPriceText((TextView) view.findViewById(R.id.price)) ;
			view.setTag(viewHolder) ;
		} else {
			viewHolder = (ViewHolder) view.getTag() ;
		}
		
		
		// The icon is applied as a background resource rather than as the image source.
		viewHolder.getImage().setBackgroundResource(more.getImageId()) ;
		viewHolder.getText().setText(more.getImageIdIntroduced()) ;
		// When the price is null or empty, nothing is written to the price view.
		if (more.getPrice() != null && !more.getPrice().equals("")) {
			
				// A flagged entry gets the already-shared string appended and red text. For
				// example, price "5" becomes "5" followed by that string, while an unflagged "5"
				// stays "5" in grey.
				if (more.isGet()) {
					viewHolder.getPriceText().setText(more.getPrice()+context.getString(R.string.alreadly_share)) ;
					viewHolder.getPriceText().setTextColor(context.getResources().getColor(R.color.red)) ;
				} else {
					viewHolder.getPriceText().setText(more.getPrice()) ;
					viewHolder.getPriceText().setTextColor(context.getResources().getColor(R.color.grey)) ;
				}
				
		} 
		
		
		return view;
	}
	
	public List<MoreFunction> getMores() {
		return mores;
	}
	/**
	 * Replaces the list without notifying the view; getCount and getView use whichever list is set
	 * when they run.
	 */
	public void setMores(List<MoreFunction> mores) {
		this.mores = mores;
	}

	class ViewHolder {
		private ImageView image ;
		private TextView text ;
		private TextView priceText ;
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

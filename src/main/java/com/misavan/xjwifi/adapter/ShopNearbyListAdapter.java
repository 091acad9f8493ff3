/*
 * Shows nearby shops in a list, one row per child of a TreeNode root whose data is a ShopInfo.
 * getView fills each row with a logo, name, address, business, phone, distance band, Wi-Fi mark
 * and camera button. It turns taps on the phone and camera into messages on the caller's handler:
 * what 16 carries the phone number as obj, and what 17 carries shopId and shopName in a bundle.
 * Logos load through ImgLoader, whose callback posts 1001 to innerHandler; that handler calls
 * notifyDataSetChanged so rows are redrawn with the loaded bitmap. Taps on the chat icon open
 * ChatActivity directly.
 */
package com.misavan.xjwifi.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.jiebuy.ui.activitys.common.imagedown.ImgCallback;
import com.misavan.jiebuy.ui.activitys.common.imagedown.ImgLoader;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.jiebuy.uitl.ExpressUtil;
import com.misavan.xjwifi.util.PicUtils;
import com.misavan.xjwifi.vo.nearby.ShopInfo;

public class ShopNearbyListAdapter extends BaseAdapter {
	/**
	 * Callers fill the list through getRoot. The root is expanded in the constructor, and its size
	 * is the row count.
	 */
	private TreeNode root = new TreeNode(true);
	/**
	 * Distance thresholds in metres, read once at construction and scanned in index order by
	 * getView.
	 */
	private int[] distance ;
    private Context context = null ;
    /**
     * The caller's handler, which receives the phone and camera tap messages.
     */
    private Handler handler ;
	
	public ShopNearbyListAdapter(Context context, Handler handler) {
		this.context = context;
		this.handler = handler ;
		root.setExpand(true);
		 distance = ExpressUtil.distance() ;
	}
	
	
	public TreeNode getRoot() {
		return root;
	}

	public int getCount() {
		return this.root.size();
	}

	public Object getItem(int position) {
		return this.root.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	
	
	public View getView(int position, View convertView, ViewGroup parent) { 
		final ShopNearbyViewHolder holder;
		
		if (convertView == null) {
            LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflate.inflate(R.layout.shop_nearby_node, null);
            holder = new ShopNearbyViewHolder();
	
            holder.shopLogoImge = (ImageView) convertView.findViewById(R.id.shop_logo_imge);
            holder.shopNameText = (TextView) convertView.findViewById(R.id.shop_name_text);
            holder.shopBusinessText = (TextView) convertView.findViewById(R.id.shop_business_text);
            holder.shopAddrText = (TextView) convertView.findViewById(R.id.shop_addr_text);
            holder.distanceText = (TextView) convertView.findViewById(R.id.shop_distance_text);
            holder.telBtn = (TextView) convertView.findViewById(R.id.tel_textview);
            // Saves the layout's own colour list so that a recycled row greyed out for a type 1
            // shop can get its colours back.
            holder.telColors = holder.telBtn.getTextColors();
            holder.wifiImg=(ImageView) convertView.findViewById(R.id.wifi_img);
            holder.cameraOpenImg=(ImageView) convertView.findViewById(R.id.camera_open_img);
            holder.chatImg=(ImageView) convertView.findViewById(R.id.chat_imge);
            
            convertView.setTag(holder) ;
        } else {
            holder = (ShopNearbyViewHolder) convertView.getTag();
        }
        
		TreeNode treeNode = root.get(position) ;
		final ShopInfo shopInfo = (ShopInfo) treeNode.getData() ;
		
		// Type 1 shops get no logo and no chat icon. Other shops show both, with the userimg
		// placeholder until a logo bitmap is available.
		if(shopInfo.getMainType() == 1){
			holder.shopLogoImge.setVisibility(View.GONE) ; 
			holder.chatImg.setVisibility(View.GONE);
		}else{	
			if(shopInfo.getShopImgUrl()!=null && !shopInfo.getShopImgUrl().equals("")){
				String filePath = PicUtils.getUserCachePath(context) ;
				// A null result is treated as the logo not being ready yet. The callback fires
				// later, and a non-null bitmap triggers a full refresh in which this call runs
				// again.
				Bitmap bitmap = ImgLoader.getInstance().loadImg(2,shopInfo.getShopImgUrl(), filePath, new ImgCallback() {
					
					public void refresh(Bitmap bitmap) {
						if (bitmap != null) {
							// refresh the list once the logo has been downloaded
							innerHandler.sendEmptyMessage(1001) ;
						}
						
					}
				}) ;
				
				if (bitmap != null) {
					holder.shopLogoImge.setImageBitmap(bitmap) ;
				} else {
					holder.shopLogoImge.setImageResource(R.drawable.userimg) ; 
				}
				
			}else{
				holder.shopLogoImge.setImageResource(R.drawable.userimg) ; 
			}
			holder.shopLogoImge.setVisibility(View.VISIBLE) ; 
			holder.chatImg.setVisibility(View.VISIBLE);
		}
		
		holder.shopNameText.setText(shopInfo.getShopName());
		if(shopInfo.getShopAddr()!=null && !shopInfo.getShopAddr().equals("")){
			// The label is prefixed only when there is an address; otherwise the raw value is set,
			// so a recycled row does not keep an old address.
			holder.shopAddrText.setText("地址: "+shopInfo.getShopAddr());
		}else{
			holder.shopAddrText.setText(shopInfo.getShopAddr()); 
		}
		
		if (shopInfo.getCameraCount() > 0) {
			holder.cameraOpenImg.setVisibility(View.VISIBLE);
			// The listener captures this row's shopInfo and is set again on every bind, so a
			// recycled row sends the shop it now shows.
			holder.cameraOpenImg.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					Message msg = new Message();
					Bundle bd = new Bundle();
					bd.putLong("shopId", shopInfo.getShopId());
					bd.putString("shopName", shopInfo.getShopName());
					msg.setData(bd);
					msg.what = 17;
					handler.sendMessage(msg);

				}
			});
		} else {
			holder.cameraOpenImg.setVisibility(View.GONE);

		}
	
		
		if(shopInfo.getShopBusiness()!=null && !shopInfo.getShopBusiness().equals("")){
			holder.shopBusinessText.setText(shopInfo.getShopBusiness());
		}else{
			holder.shopBusinessText.setText(shopInfo.getShopBusiness()); 
			
		}
		
		if(shopInfo.getMainType() == 1){
			// Type 1 shops show the phone number greyed and, further down, lose the click
			// listener. Other shops get the saved colours back.
			holder.telBtn.setTextColor(context.getResources().getColor(R.color.fDEDEDE) ) ;
		}else{
			holder.telBtn.setTextColor(holder.telColors);
		}
		holder.telBtn.setText(shopInfo.getTel());
		
		// a recycled row may have had its distance hidden
		holder.distanceText.setVisibility(View.VISIBLE);
		// A distance of 0 shows "<50m", and -1 hides the field. Any other value picks the first
		// threshold it is below, shown in whole km when that threshold is 1000 or more, using
		// integer division. For example, a threshold of 2500 gives "<2km" and one of 500 gives
		// "<500m". A value above the last threshold gets ">5km".
		if(shopInfo.getDistance()!=0){
			int distanceNum = shopInfo.getDistance() ;
			if(distanceNum!=-1){
				for(int i = 0 ; i < distance.length ; i++){
					if (distanceNum < distance[i]) {
						if (distance[i]/ 1000 >= 1) {
							int k = distance[i] / 1000;
							holder.distanceText.setText("<" + k + "km");
						} else {
							holder.distanceText.setText("<" + distance[i]+ "m");
						}
						break;
					}else if(distanceNum>distance[distance.length-1] ){
							holder.distanceText.setText(">" + 5 + "km");
					
					}	
				}
			}else {
				 holder.distanceText.setVisibility(View.GONE) ;
			}
		} else {
			holder.distanceText.setText("<50m");
		}
		
		
		if(shopInfo.getWifiNum()!=0){
			holder.wifiImg.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the icon's space, so text positions stay the same for shops with and
			// without Wi-Fi.
			holder.wifiImg.setVisibility(View.INVISIBLE);
		}
		
		if(shopInfo.getMainType() != 1){
			holder.telBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 16 ;
					msg.obj = shopInfo.getTel() ;
					handler.sendMessage(msg) ;
					
				}
			}) ;
		}else{
			// Cleared so that a recycled row that last held a normal shop cannot send a phone
			// message for a type 1 shop.
			holder.telBtn.setOnClickListener(null);
		}
		
		
		
        holder.chatImg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View view) {
				startActivitys(shopInfo.getCimlsUserId(), shopInfo.getShopName());
				
			}
		});
		
		return convertView;
	}
	
	//进入和某用户的聊天页面
    private void startActivitys(long userId, String shopName) {
        // The id extra is the user id as a decimal string. FLAG_ACTIVITY_NEW_TASK lets
        // startActivity work when the adapter's context is not an Activity.
        Intent intent = new Intent();
        intent.putExtra("id", String.valueOf(userId));
        intent.putExtra("userName", shopName) ;
        intent.setClass(context, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    /**
     * Created along with the adapter, so it runs on the thread that built the adapter. Code 1001
     * from the logo callback redraws all rows, and other codes are ignored.
     */
    private Handler innerHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				notifyDataSetChanged() ;
				break;

			}
		}
	} ;


	/**
	 * The views of one row, looked up once at inflation and kept in the row's tag.
	 */
	public final class ShopNearbyViewHolder{
		
		public ImageView shopLogoImge;
		public TextView distanceText ;
		public TextView shopNameText;
		public TextView shopBusinessText;
		public TextView shopAddrText;
		public ImageView wifiImg ;
		public TextView telBtn ;
		public ColorStateList telColors ;
		public ImageView chatImg ;
		public ImageView cameraOpenImg ;
		
	}
	
}

/*
 * Shows a shop's photo album in a grid and opens a full-size gallery when a photo is tapped.
 * buildData attaches an empty adapter and asks ShopBill for the shop's pictures. The handler
 * appends the returned photo ids to the adapter's list (code 0) and shows error text (code -1). A
 * tap turns every id in that list into an image URL and posts message 1, whose handler starts
 * GalleryUrlActivity with the URL array and the tapped position.
 */
package com.misavan.jiebuy.ui.activitys.shop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.misavan.jiebuy.bl.bill.ShopBill;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.jiebuy.ui.adapter.shop.ShopPhotoImageAdapter;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class ShopPhotosActivity extends BaseActivity{

	private GridView gridview_shop_photo;
	private ShopPhotoImageAdapter shopPhotoImageAdapter;
	private ShopBill shopBill = new ShopBill();
	private long shopId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,R.layout.shop_photos_lay);
	}

	@Override
	public void init() {
		title = "商家相册";
		// A missing extra leaves shopId at 0, which is still sent to ShopBill.
		shopId = getIntent().getLongExtra("shopId", 0);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void buildConvertView() {
		gridview_shop_photo = (GridView)findViewById(R.id.gridview_shop_photo);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes pending messages so a late photo reply or gallery message does nothing after
		// destruction.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void buildListeners() {
		//单击图片，进行放大操作。
		gridview_shop_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int childPosition, long id) {
				// The URL list is rebuilt from the adapter's ids in the same order on every tap,
				// so childPosition indexes the same photo in imgArray.
				List<Long> listData = shopPhotoImageAdapter.getRoot();
				List<String> imgArray = new ArrayList<String>();
				for (int i = 0; i < listData.size(); i++) {
					long data = listData.get(i);
					imgArray.add(getImgUrl(data+""));
				}
				// Sent through the handler rather than starting the gallery here; case 1 unpacks
				// the same two keys.
				Message mes = new Message();
				mes.what = 1;
				Bundle bd = new Bundle();
				bd.putInt("currentIndex", childPosition);
				bd.putStringArray("imgArray", imgArray.toArray(new String[imgArray.size()]));
				mes.setData(bd);
				handler.sendMessage(mes);
			}
		});
	}
	
	private String getImgUrl(String imgId){
		String url = "http://images.shop.example/img/get.html?id={id}&format=_500x500";
		// For id "42" the {id} placeholder becomes "42"; the format parameter is kept as is.
		return url.replace("{id}", imgId);
	}
	
	@Override
	protected void buildData() {
		// The adapter must exist before the request goes out, because the case 0 reply appends to
		// its list.
		shopPhotoImageAdapter = new ShopPhotoImageAdapter(this);
		gridview_shop_photo.setAdapter(shopPhotoImageAdapter);
		shopBill.getShopPics(handler,getApplicationContext(), shopId, 0, 100);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				List<Long> photos = (List<Long>)msg.obj;
				// Ids are appended, not replaced, so a second reply adds to the photos already
				// shown.
				for(int i=0; i<photos.size(); i++){
					shopPhotoImageAdapter.getRoot().add(photos.get(i));
				}
				shopPhotoImageAdapter.notifyDataSetChanged();
				return;
			case 1://放大图片
				 Bundle datas = msg.getData();
				 Intent intent = new Intent();
				 intent.putExtra("imgArray", datas.getStringArray("imgArray"));
				 intent.putExtra("currentIndex",datas.getInt("currentIndex"));
				 intent.setClass(ShopPhotosActivity.this,GalleryUrlActivity.class);
				 startActivity(intent);
				return;
			case -1:
				StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
				return;
			}
		}
	};
	
	
}

/*
 * Base activity for screens that let the user take or pick a photo, crop it and upload it. The
 * dialog's two buttons start the camera (request 0) or the in-app picker (request 100). Those
 * results, and a gallery URI under request 1, open SurfaceViewActivity (request 6). A confirmed
 * crop, or a system crop (request 2), ends in the subclass's uploadImageFile with imageFilePath.
 * imageFilePath must be set before any of these start, because the camera, the crop screen and the
 * system crop all write to that path.
 */
package com.misavan.jiebuy.ui.activitys.common.photo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomPhotoDialog;
import com.misavan.jiebuy.ui.activitys.common.selectimage.SelectImageActivity;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.io.File;

public abstract class UpPhoto extends BaseActivity implements View.OnClickListener{
	private CustomPhotoDialog customPhotoDialog;
	/**
	 * Set by showPhotoDialog or lazily to this; used to build the crop intent and to query the
	 * content resolver.
	 */
	private Context context;
	protected String imageFilePath;
	protected Boolean isCropImage;
	/**
	 * Sent as the crop screen's aspect. The default 11 gives a square crop there, 43 gives 4:3,
	 * and -1 leaves it free.
	 */
	private  int cropImage = 11;
	
	
	public int getCropImage() {
		return cropImage;
	}


	public void setCropImage(int cropImage) {
		this.cropImage = cropImage;
	}


	public String getImageFilePath() {
		return imageFilePath;
	}


	public void setImageFilePath(String imageFilePath) {
		this.imageFilePath = imageFilePath;
	}

	public void showPhotoDialog(Context context){
		// Keeps the given context so later intents and queries use it instead of this activity.
		this.context = context;
		customPhotoDialog = new CustomPhotoDialog(context, R.style.myDialog,this);
	}
	
	public void showPhotoDialog(){
		context = this;
		customPhotoDialog = new CustomPhotoDialog(context, R.style.myDialog,this);
	}
	
	public void closePhotoDialog(){
		// Does nothing when no dialog was built or it is no longer showing.
		if(customPhotoDialog != null && customPhotoDialog.isShowing()){
			customPhotoDialog.dismiss();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photograph_btn:
			closePhotoDialog();
			startCamera();
			break;
		case R.id.album_btn:
			closePhotoDialog();
			startContent();
			break;
		}
	}
	
	public void startCamera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo to imageFilePath, so request 0 reads the image back
		// from that path, not from the returned intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(imageFilePath)));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		startActivityForResult_(intent, 0);
	}
	
	public void startContent(){
		Intent intentPick=new Intent();
		// The chosen file comes back as request 100 in the extra imageFilePath.
		startActivityForResult(SelectImageActivity.class,intentPick, 100);  
	}
	/**
	 * 启动另一个Activity,并取得返回结果
	 * 
	 * @param intent
	 * @param requestCode请求码
	 */
	public void startActivityForResult_(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}
	public void startSurfaceViewActivity(String odlImageFilePath,int aspect){
		Intent intent = new Intent();
		intent.putExtra("imageFilePath", imageFilePath);
		intent.putExtra("odlImageFilePath",odlImageFilePath);
		// The extra always carries the cropImage field, so callers change the ratio through
		// setCropImage.
		intent.putExtra("aspect",cropImage);
		if(context == null){
			context = this;
		}
		intent.setClass(context, SurfaceViewActivity.class);
		// The crop screen's answer returns as request 6.
		startActivityForResult_(intent, 6);
	}


	public Context getContext() {
		return context;
	}


	public void setContext(Context context) {
		this.context = context;
	}


	/* 根据请求码处理拍照、选图和裁剪的结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 父类的方法
		 onActivityResult_(requestCode,resultCode,data);
		// The base handling runs first; each request code below then moves the flow one step on.
		switch (requestCode) {
		case 0:
			if (resultCode == Activity.RESULT_OK) {
				// The photo is cropped from imageFilePath and the crop is saved back over the same
				// path.
				startSurfaceViewActivity(imageFilePath, cropImage);
			}
			break;
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				 // The gallery URI is turned into a file path through the DATA column. The raw URI
				 // path is used only when there is no resolver or cursor.
				 Uri selectedImage = data.getData();

			     String[] filePathColumn = { MediaStore.Images.Media.DATA };
			     String tmpPath = null;
			     if(context == null){
					context = this;
				}
			     ContentResolver mContentResolver = context.getContentResolver();
			     
			     if(mContentResolver!=null)
			     {

			    	 Cursor cursor = mContentResolver.query(selectedImage, filePathColumn, null, null, null);
			    	 if(cursor!=null)
			    	 {
			    		 int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			    		 // The index is -1 when the column is absent, and moveToFirst is false on
			    		 // an empty cursor; either way tmpPath stays null and nothing follows.
			    		 if (columnIndex >= 0 && cursor.moveToFirst()) {
			    			 tmpPath = cursor.getString(columnIndex);
			    		 }
			    		 cursor.close();
			    	 }
			    	 else if (selectedImage != null) {
			    		 tmpPath = selectedImage.getPath(); 
			    	 }
			     }
			     else if (selectedImage != null) {
		    		 tmpPath = selectedImage.getPath(); 
		    	 }
			     if(tmpPath != null){
			    	 try{
			    		 BitmapFactory.Options opts = new BitmapFactory.Options();
			    		 opts.inJustDecodeBounds = true;
			    		 BitmapFactory.decodeFile(tmpPath, opts);
			    		 int width =opts.outWidth;
			    		 int height = opts.outHeight;
			    		 // Only bounds are decoded. An unreadable file reports -1 and so also gets
			    		 // the too-small toast; an 80x600 image is rejected as well.
			    		 if(width < 100 || height <100){
			    			 StringUtils.toast(context, "图片尺寸太小");
			    		 }else{
			    			 
			    			 startSurfaceViewActivity(tmpPath, cropImage);
			    		 }
			    	 }catch(OutOfMemoryError e){
			    		 e.printStackTrace();
			    	 }
		    	 }
			}
			break;
			case 6:
				// Only the ok extra is checked, so a cancelled crop, which sets no result, uploads
				// nothing.
				if(data != null){
					boolean ok = data.getBooleanExtra("ok", false);
					if(ok){//裁剪成功，上传图片
						uploadImageFile(imageFilePath);
					}
				}
				break;
			case 2:
				// Result of cropImage43 or cropImage11, which write to imageFilePath.
				if(resultCode == Activity.RESULT_OK){
					uploadImageFile(imageFilePath);
				}
				break;
			case  100:
				if(resultCode == Activity.RESULT_OK){
					Bundle bundle = data.getExtras();
					startSurfaceViewActivity(bundle.getString("imageFilePath"), cropImage);
				}
				break;
		}
	}


	/**
	 * Called with imageFilePath once a crop has been saved there.
	 */
	public abstract void uploadImageFile(String imageFilePath);


	public void onActivityResult_(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	public ContentResolver getContentResolver_() {
		return getContentResolver();
	}
	public void cropImage43(Uri uri) {
		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(imageFilePath)));
			// 800x600 keeps the 4:3 ratio given by aspectX and aspectY.
			int outputX = 800;
			int outputy = 600;
			intent.putExtra("aspectX", 4);
			intent.putExtra("aspectY", 3);
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", outputX);
			intent.putExtra("outputY", outputy);
			startActivityForResult_(intent, 2);
		}
	}
	
	public void cropImage11(Uri uri) {
		if (uri != null) {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(imageFilePath)));
			// One size for both sides keeps the output square, matching the 1:1 aspect.
			int outputXY = 800;
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", outputXY);
			intent.putExtra("outputY", outputXY);
			startActivityForResult_(intent, 2);
		}
	}
}

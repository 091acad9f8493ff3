/*
 * A crop screen. It loads the image at odlImageFilePath scaled to about the display size and shows
 * it in a CropImageView, with a fixed ratio when asked. Rotate turns the image 90 degrees and
 * cancel closes without a result. Complete compresses the cropped region to imageFilePath and,
 * when that bitmap was usable, returns result code 1 with the extra ok set to true. init reads the
 * three extras that buildData and savePhoto use later.
 */
package com.misavan.jiebuy.ui.activitys.common.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.uitl.BitmapUtil;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

public class SurfaceViewActivity extends BaseActivity implements View.OnClickListener {
	private CropImageView        dragImageView;
    private Button               completeButton;
    private Button               rotateButton;
    private Button               cancelButton;
    private Bitmap               bm = null;
    private  String imageFilePath;
    private String odlImageFilePath;
    /**
     * -1 leaves the crop free, 43 fixes it at 4:3, and any other value fixes it at 1:1.
     */
    private int aspect;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTitle = false;
		super.onCreate(savedInstanceState, R.layout.websurface);
		
	}
	@Override
	protected void init() {
		Bundle bundle =getIntent().getExtras();
		imageFilePath = bundle.getString("imageFilePath");
		odlImageFilePath = bundle.getString("odlImageFilePath");
		// A missing aspect extra reads as 0, which gives a fixed 1:1 crop.
		aspect = bundle.getInt("aspect");
	}
	@Override
	protected void buildConvertView() {
		 dragImageView =(CropImageView) findViewById(R.id.image);  
	     completeButton = (Button) findViewById(R.id.complete_butt);  
	     rotateButton = (Button) findViewById(R.id.rotate_butt);  
	     cancelButton = (Button) findViewById(R.id.cancel_butt);  
		
	}
	@Override
	protected void buildListeners() {
		completeButton.setOnClickListener(this);  
        rotateButton.setOnClickListener(this);  
        cancelButton.setOnClickListener(this); 
	}
	@Override
	protected void buildData() {
		try{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass only fills opts with the image's bounds and allocates no pixels.
			// Those bounds and the screen size then choose the sample size for the real decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(odlImageFilePath, opts);
			BitmapFactory.Options options = new BitmapFactory.Options();  
			int window_width = getWindowManager().getDefaultDisplay().getWidth();  
			int window_height = getWindowManager().getDefaultDisplay().getHeight();  
			options.inSampleSize = BitmapUtil.calculateInSampleSize(opts, window_width, window_height);  
			bm = BitmapFactory.decodeFile(odlImageFilePath,options);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}
		dragImageView.setImageBitmap(bm); 
		if(aspect != -1){
			// Traced: 43 gives 4:3, and 11, UpPhoto's default, falls through to 1:1.
			if(aspect == 43){
				dragImageView.setAspectRatio(4, 3);
			}else{
				dragImageView.setAspectRatio(1, 1);
			}
			dragImageView.setFixedAspectRatio(true);
		}
		dragImageView.setGuidelines(1); 
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {  
	        case R.id.cancel_butt:  
	        	finish();
	            break;  
	  
	        case R.id.rotate_butt:  
	        	dragImageView.rotateImage(90);                // 旋转图片九十度  
	            break;  
	  
	        case R.id.complete_butt: 
	            // Cancel, like a failed save, finishes without setting a result, so the caller
	            // gets no ok extra.
	            boolean ok = savePhoto(dragImageView.getCroppedImage());  
	            if(ok){
	            	Intent intent = new Intent();
	            	intent.putExtra("ok", true);
	            	// UpPhoto reads only the ok extra for this request, not the result code.
	            	setResult(1,intent);
	            }
	            finish(); 
	            break;  
		}
	
	}
	@Override
	public void onDestroy()  
    {  
        super.onDestroy();  
          
        // Frees the full-screen source bitmap this screen decoded; the cropped bitmap is not held
        // after saving.
        if (bm != null && ! bm.isRecycled())  
        {  
            bm.recycle();  
            bm = null;  
        }  
    }  
	public boolean savePhoto(Bitmap bitmap)  
    {  
        boolean ok = false;  
        
        // A missing or already-recycled crop is reported to the user and nothing is written.
        if (bitmap == null || bitmap.isRecycled()) 
        { 
            StringUtils.toast(getApplicationContext(),"系统无响应，请重新上传图片");
            ok = false;  
        }  
        else  
        {  
            // ok only records that a usable bitmap was handed to compressByQuality.
            BitmapUtil.compressByQuality(imageFilePath, bitmap, 500);  
            ok = true;  
        }    
          

        return ok;      
    }
}

/*
 * A RelativeLayout that stacks a zoomable TouchImageView over a progress bar and shows one of them
 * at a time. Set the URL with setImageUrl before calling downPic. downPic picks a bitmap source:
 * the literal text "null" gives a bundled drawable, and anything else goes to the ImgLoader
 * singleton. The loader may return a bitmap at once or later through its callback. Either path
 * swaps visibility so the image replaces the progress bar.
 */
package com.misavan.xjwifi.ui.common.gallery.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.misavan.xjwifi.R;
import com.misavan.xjwifi.ui.common.imagedown.ImgCallback;
import com.misavan.xjwifi.ui.common.imagedown.ImgLoader;
import com.misavan.xjwifi.util.PicUtils;

public class UrlTouchImageBreakView extends RelativeLayout{
    private String imageUrl;
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	/** Enclosed {@link TouchImageView} */
    protected TouchImageView mImageView;

    /** Enclosed {@link ProgressBar} */
    protected ProgressBar mProgressBar;


    /** {@link Context} */
    protected Context mContext;
    /**
     * init runs right away, so both child views exist before any getter or downPic call.
     */
    public UrlTouchImageBreakView(Context ctx) {
        super(ctx);
        mContext=ctx;
        init();
    }
    
    /**
     * @return {@link TouchImageView} created for this view
     */
    public TouchImageView getImageView() {
        return mImageView;
    }
    
    /**
     * Create the {@link TouchImageView} for full size image, with a {@link ProgressBar} for
     * loading feedback.
     */
    @SuppressLint("NewApi")
	protected void init() {
        mImageView = new TouchImageView(mContext);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(params);
        addView(mImageView);
        // The image stays hidden until a bitmap exists.
        mImageView.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Only the view with id custom_progressBar is used from the inflated layout.
        View layout = (View) inflater.inflate(R.layout.custom_progressbar, null);
        mProgressBar = (ProgressBar) layout.findViewById(R.id.custom_progressBar);
        
        LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_VERTICAL);
        // These margins are raw pixels, not dp.
        params2.setMargins(30, 0, 30, 0);
        mProgressBar.setLayoutParams(params2);
        // The bar is set up as determinate with a range of 0 to 100. Nothing in this class sets
        // its progress value.
        mProgressBar.setIndeterminate(false);
        mProgressBar.setMax(100);
        addView(mProgressBar);
    }
    
    public void downPic(){
    	Bitmap bitmap = null;
    	// This compares against the four-letter string "null", not a null reference. A null
    	// imageUrl takes the loader branch.
    	if("null".equals(getImageUrl())){
    		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.userimg);
    	}else{
    	// The cache path comes from PicUtils with an empty name and is passed to the loader.
    	String urlFilePath=PicUtils.getUserHeadPathNoLas("", mContext);
        // The return value is the bitmap if the loader already has it, otherwise null. refresh may
        // deliver it later, and a null delivery changes nothing.
        bitmap = ImgLoader.getInstance().loadImg(2,getImageUrl(), urlFilePath, new ImgCallback(){
            @Override
            public void refresh(Bitmap bitmap) {
            		if(bitmap!=null){
            			mImageView.setVisibility(View.VISIBLE);
		                mProgressBar.setVisibility(View.GONE);
		                mImageView.setImageBitmap(bitmap);
            		}
            }
        });
    	}
        // This handles the immediate result. When it is null, the progress bar stays visible until
        // refresh brings a bitmap.
        if (bitmap != null) {
            mImageView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mImageView.setImageBitmap(bitmap);
        } else {
            mImageView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Page view that stacks a zoomable image under a loading progress bar and swaps the two once the
 * picture is ready. The constructor stores the context and calls init, which builds both children.
 * The caller then sets the URL and calls downPic, which shows the bar, loads the bitmap through
 * ImageUtils and reveals the image on success. The literal text "null" as the URL selects a
 * bundled drawable instead of a download.
 */
package com.misavan.jiebuy.ui.activitys.common.gallery.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.misavan.jiebuy.bl.ImageLoadingAdapterListener;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.xjwifi.R;

public class UrlTouchImageBreakView extends RelativeLayout
{
	/**
	 * Read by downPic, so it must be set before that call.
	 */
	private String imageUrl ;

	
	public String getImageUrl() {
		return imageUrl;
	}



	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}



	public UrlTouchImageBreakView(Context ctx)
	{
		super(ctx);
		// Assigned before init because init builds its views with this context.
		mContext = ctx;
		init();
	}





	protected Context mContext;
	protected TouchImageView mImageView;
	protected ProgressBar mProgressBar;

	public TouchImageView getImageView()
	{
		return mImageView;
	}
	@SuppressLint("NewApi")
	protected void init()
	{
		// Starts hidden, so only the progress bar shows until a bitmap arrives.
		mImageView = new TouchImageView(mContext);			
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);	
		mImageView.setLayoutParams(lp);
		addView(mImageView);
		mImageView.setVisibility(View.GONE);

		// Inflated with no parent; only the bar found inside it is added to this layout below.
		View view = LayoutInflater.from(mContext).inflate(R.layout.custom_progressbar_black, null);
		mProgressBar = (ProgressBar) view.findViewById(R.id.custom_progressBar);

		// 载入Load动画
		mProgressBar.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.pull_pro_anim));
		// progressBar布局定义
		RelativeLayout.LayoutParams pLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Full width, centred vertically, inset 30 px on each side.
		pLp.addRule(RelativeLayout.CENTER_VERTICAL);
		pLp.setMargins(30, 0, 30, 0);
		mProgressBar.setLayoutParams(pLp);

		// Determinate mode with a range of 0 to 100.
		mProgressBar.setIndeterminate(false);
		mProgressBar.setMax(100);

		addView(mProgressBar);
	}

	
	public void downPic() {
		mImageView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		// A URL equal to the text "null" (not a null reference) shows the local picture at once,
		// with no network load.
		if ("null".equals(getImageUrl())) {
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.pic);
			mImageView.setVisibility(View.VISIBLE);
			mProgressBar.clearAnimation();
			mProgressBar.setVisibility(View.GONE);
			mImageView.setImageBitmap(bm);
		} else {
			ImageUtils.displayImage(getImageUrl(),new ImageLoadingAdapterListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
					// A null bitmap leaves the progress bar showing and the image hidden.
					if (loadedImage != null) {
						mImageView.setVisibility(View.VISIBLE);
						mProgressBar.clearAnimation();
						mProgressBar.setVisibility(View.GONE);
						mImageView.setImageBitmap(loadedImage);
					}
				}
			});

		}
	}
}

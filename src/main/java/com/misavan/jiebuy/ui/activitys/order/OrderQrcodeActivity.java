/*
 * Shows a pickup code both as text and as a QR image. buildData reads the "qrcode" extra and
 * starts a background thread. That thread renders the code as a 400 by 400 QR picture with the
 * launcher icon as the logo bitmap and saves it under a fixed folder. Only when that call reports
 * success does it post back to the UI thread, which decodes the saved file into the ImageView; on
 * failure the image stays empty.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.qrcode.QRCodeUtil;
import com.misavan.xjwifi.R;

/**
 * 二维码
 **/
public class OrderQrcodeActivity extends BaseActivity{
	private TextView tv_qrcode;
	private ImageView iv_qrcode;
	private String qrcodeNumber;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_orderqrcode);
	}
	
	@Override
	protected void init() {
		super.init();
		title = "提货码";
	}
	
	@Override
	public void onClick(final View v) {}
	
	@Override
	protected void buildConvertView() {
		tv_qrcode = (TextView) findViewById(R.id.tv_qrcode);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
	}
	
	@Override
	protected void buildListeners() {}
	@Override
	protected void buildData() {
		qrcodeNumber = getIntent().getExtras().getString("qrcode");
		tv_qrcode.setText("抵用码："+qrcodeNumber);
		// Adding the current time in milliseconds gives each opening its own file. Both runnables
		// use this final local, so the path that is decoded matches the path that was written.
		final String fileName = "qr_"+System.currentTimeMillis()+".jpg";
		final Bitmap logBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// generate the QR image off the UI thread, then show the saved file
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean isSuccess = QRCodeUtil.createQRImage(qrcodeNumber, 400, 400,
						logBitmap, "/sdcard/xiaojiu/QRCode/", fileName);
				if (isSuccess) {
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							iv_qrcode.setImageBitmap(BitmapFactory.decodeFile("/sdcard/xiaojiu/QRCode/"+fileName));
						}
					});
				}
			}
		}).start();
	}
}

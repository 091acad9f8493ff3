/*
 * Shows one chat picture full screen with a rotate button and a done button. buildData shows the
 * local file at once when it exists; otherwise it opens a progress dialog and submits a
 * CimDownloadFile task to the thread pool, handing it this activity. The file is looked up per
 * cached account, so the same file name can exist once for each login id.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.net.http.CimDownloadFile;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.uitl.ThreadPoolUtils;
import com.misavan.xjwifi.R;

import java.io.File;

/**
 * 聊天图片查看：extras "fileId"、"fileName"。本地没有就先从IM文件服务下载(CimDownloadFile下载完成后回调setImg)，
 * 可旋转查看
 */
public class SurfaceViewActivity extends BaseActivity {

	private ImageView imageView;
	private Button rotateButton;
	private Button completeButton;
	private ProgressDialog progressDialog;
	private String fileId;
	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isShowTitle = false;
		super.onCreate(savedInstanceState, R.layout.surface);
	}

	@Override
	protected void init() {
		fileId = getIntent().getStringExtra("fileId");
		fileName = getIntent().getStringExtra("fileName");
	}

	@Override
	protected void buildConvertView() {
		imageView = (ImageView) findViewById(R.id.image);
		rotateButton = (Button) findViewById(R.id.rotate_butt);
		completeButton = (Button) findViewById(R.id.complete_butt);
	}

	@Override
	protected void buildListeners() {
		rotateButton.setOnClickListener(this);
		completeButton.setOnClickListener(this);
	}

	@Override
	protected void buildData() {
		if (getImageFile().exists()) {
			setImg();
		} else {
			// Only made on the download path, so progressDialog stays null when the picture was
			// already on disk.
			progressDialog = new ProgressDialog(this, "图片加载中...");
			ThreadPoolUtils.submit(new CimDownloadFile(fileId, fileName, this));
		}
	}

	/**
	 * The folder CimDownloadFile saves chat pictures in.
	 */
	private File getImageFile() {
		UserInfo userInfo = new CacheManager().getUserInfo();
		// Without a cached user the picture is looked for in the shared no-user folder; with one,
		// in the folder named by that user's login id.
		String dir = userInfo == null ? "/sdcard/xiaojiu/nouserInfo/images/"
				: "/sdcard/xiaojiu/" + userInfo.getLoginId() + "/images";
		return new File(dir, fileName);
	}

	/**
	 * 显示已下载的图片
	 */
	public void setImg() {
		// decodeFile gives null for a missing or unreadable file, and setImageBitmap(null) then
		// just leaves the view empty instead of failing.
		imageView.setImageBitmap(BitmapFactory.decodeFile(getImageFile().getPath()));
	}

	public void dismissProDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so a second call, e.g. from onDestroy after the download already closed it,
			// does nothing.
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rotate_butt:
			// Adds a quarter turn and wraps, e.g. 270 + 90 = 360 gives 0, so the rotation always
			// stays one of 0, 90, 180 or 270.
			imageView.setRotation((imageView.getRotation() + 90) % 360);
			break;
		case R.id.complete_butt:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog still open when the screen goes away before the download ends, so it is
		// not left on a destroyed window.
		dismissProDialog();
		super.onDestroy();
	}
}

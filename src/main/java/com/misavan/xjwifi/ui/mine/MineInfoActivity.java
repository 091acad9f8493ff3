/*
 * Shows a user's profile (nickname, sex, signature and a photo grid), either for the signed-in
 * user or for another user named by the "id" extra. On the user's own profile the rows can be
 * edited. Nickname and signature go through ModifyInfoActivity and a cache re-read on RESULT_OK.
 * Sex and face index go through SystemParams.setUser, whose result listener updates the cached
 * user. Photo work is handed to PhotoGridViewController and the UpPhoto base class, and both
 * report back as codes on the shared handler. For another user the screen shows cached friend info
 * and a button that opens a chat.
 */
package com.misavan.xjwifi.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.xjwifi.R;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.xjwifi.ui.common.dialog.CustomChooseDialog;
import com.misavan.xjwifi.ui.common.dialog.CustomDoPhotoDialog;
import com.misavan.xjwifi.ui.common.dialog.CustomProgressDialog;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.xjwifi.ui.common.grid.GridAdapter;
import com.misavan.xjwifi.ui.common.photo.UpPhoto;
import com.misavan.jiebuy.ui.activitys.my.userinfo.ModifyInfoActivity;
import com.misavan.jiebuy.uitl.MD5;
import com.misavan.xjwifi.util.PicUtils;
import com.misavan.xjwifi.vo.SystemParams;
import com.misavan.jiebuy.data.vo.UserInfo;

import java.util.List;

/**
 * 类/接口的名称：我的页面
 * 
 * 功能描述：UpPhoto--拍照工具类
 * 
 */
public class MineInfoActivity extends UpPhoto implements OnClickListener {
	private List<Long> photoList;
	private ImageButton backButton; // 返回
	private TextView topTilTextView; // 标题
	private TextView sexText; // 性别
	private TextView signNameText; // 个性签名
	private TextView nickNameText; // 昵称
	private RelativeLayout nickNameBtn; // 昵称点击事件
	private RelativeLayout sexBtn; // 性别点击事件
	private RelativeLayout signNameBtn; // 个性签名点击事件
	private CustomDoPhotoDialog customDoPhotoDialog;
	private CustomProgressDialog progressDialog; // 模拟滚动条
	private LinearLayout photoGridTip;

	private Button sendButton;
	/**
	 * The same value links modifyInfo's startActivityForResult to the check in onActivityResult.
	 */
	private static final int REQUEST_CODE = 3;
	/**
	 * This is the profile being shown. Comparing it with the cached user's id decides between
	 * own-profile mode and other-user mode.
	 */
	private long id;
	/**
	 * The value comes from the intent and is passed on to getHeaderImg and to ChatActivity.
	 */
	private long userFaceUrl;
	private String userName;
	private String sex;
	private String idiograph;
	private String nickName;

	private CacheManager cacheManager;
	private SystemParams params;
	private CustomChooseDialog chooseDialog; // 修改性别
	/**
	 * Handler code 2 passes this to updateFaceIndex, which parses it as a long.
	 */
	private String imageIndex;
	/**
	 * When true, the send button only finishes this screen and starts no new chat.
	 */
	private boolean isStartChatActivity = false;

	private GridAdapter gridViewAdapter;
	private GridView gridView;
	private PhotoGridViewController controller;

	/**
	 * Codes 0 and 3 come from this class's own result listeners, and codes 10, 19, 22, 23, FRESH
	 * and SHOW_PHONE_DIALOG are posted by uploadImageFile or the controller. Because the handler
	 * is created with the activity, each message runs on the main thread and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Code 0 is posted by sendIntent, with the toast's string id in arg1.
				stopProgressDialog();
				toast(msg.arg1);
				break;
			case 1:
				stopProgressDialog();
				Toast.makeText(MineInfoActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
				break;

			case 2:
				updateFaceIndex(imageIndex);
				break;
			case 3:
				stopProgressDialog();
				initUserInfo();

				break;
			case 4:

				Log.i("tag", "case 4");
				break;
			case 10:
				closePhotoDialog();
				progressDialog = new CustomProgressDialog(MineInfoActivity.this);
				// The flag depends on the grid's entry count. For example, three entries upload
				// with 0, while an empty grid or a single entry uploads with 1.
				if (gridViewAdapter.getRoot().size() != 1 && gridViewAdapter.getRoot().size() != 0)
					controller.uploadImgFile(msg.obj + "", 0);
				else
					controller.uploadImgFile(msg.obj + "", 1);
				break;
			case 19:
				openDoPhotoDialog();
				break;
			case PhotoGridViewController.FRESH:
				gridViewAdapter.getRoot().sortIndex();
				gridViewAdapter.notifyDataSetChanged();
				stopProgressDialog();
				break;
			case PhotoGridViewController.SHOW_PHONE_DIALOG:
				// Naming the file after the MD5 of the current time in milliseconds gives each
				// capture a new name. The path is stored before the dialog opens, and
				// onSaveInstanceState keeps it.
				String filePath = PicUtils.getUserHeadPathNoLas(MD5.toMD5("" + System.currentTimeMillis()), getApplicationContext()) + ".jpg";
				MineInfoActivity.this.setImageFilePath(filePath);
				MineInfoActivity.this.showPhotoDialog(MineInfoActivity.this);
				break;
			case 22:
				Bundle data = msg.getData();
				// Code 22 carries the texts in its Bundle under "nickName", "idiograph" and "sex".
				nickNameText.setText(data.getString("nickName"));
				signNameText.setText(data.getString("idiograph"));
				sexText.setText(data.getString("sex"));
				break;
			case 23:
				Bundle datas = msg.getData();
				Intent intent = new Intent();
				// The gallery is given the image URL array and the index to open at.
				intent.putExtra("imgArray", datas.getStringArray("imgArray"));
				intent.putExtra("currentIndex", datas.getInt("currentIndex"));
				intent.setClass(MineInfoActivity.this, GalleryUrlActivity.class);
				startActivity(intent);

				break;
			}
		}
	};

	// --------------------------------------------------------------------------------------
	/*** onCreate函数：初始化 ***/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mine_info);
		cacheManager = new CacheManager(getApplicationContext());
		params = SystemParams.getInstance();
		initUI();
		initData();

	}

	/*** onDestroy函数：销毁 ***/
	public void onDestroy() {
		// The listener is an anonymous class that holds this activity, so clearing it stops the
		// SystemParams singleton from keeping or calling back into a destroyed screen.
		params.modifyResultLister = null;
		super.onDestroy();
	}

	/** 初始化UI **/
	private void initUI() {
		photoGridTip = (LinearLayout) findViewById(R.id.photo_grid_tip);

		topTilTextView = (TextView) findViewById(R.id.topTile);
		topTilTextView.setText(getResources().getString(R.string.mine_info));
		backButton = (ImageButton) findViewById(R.id.back_button);
		sendButton = (Button) findViewById(R.id.send_message);
		backButton.setVisibility(ImageView.VISIBLE);

		nickNameBtn = (RelativeLayout) findViewById(R.id.nick_name_btn);
		sexBtn = (RelativeLayout) findViewById(R.id.sex_btn);
		signNameBtn = (RelativeLayout) findViewById(R.id.sign_name_btn);
		nickNameText = (TextView) findViewById(R.id.nick_name_text);
		sexText = (TextView) findViewById(R.id.sex_text);
		signNameText = (TextView) findViewById(R.id.sign_name_text);
		gridView = (GridView) findViewById(R.id.photo_grid_view);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridViewAdapter = new GridAdapter(getApplicationContext());
		gridView.setAdapter(gridViewAdapter);
		backButton.setOnClickListener(this);

	}

	private void initData() {

		String strId = getIntent().getStringExtra("id");
		// A missing or empty "id" extra means the signed-in user's own profile.
		if (strId != null && !strId.equals("")) {
			id = Long.parseLong(strId);
		} else {
			id = cacheManager.getUserInfo(getApplicationContext()).getId();
		}

		isStartChatActivity = getIntent().getBooleanExtra("isStartChatActivity", false);
		userName = getIntent().getStringExtra("userName");
		userFaceUrl = getIntent().getLongExtra("userFaceUrl", 0);
		controller = new PhotoGridViewController(getApplicationContext(), gridView, gridViewAdapter, handler);
		controller.init(id);
		if (id != cacheManager.getUserInfo(getApplicationContext()).getId()) {
			UserInfo userInfo = cacheManager.getFriendInfoById(id);
			// If the friend is not cached, the fields stay null and the rows show empty text.
			if (userInfo != null) {
				idiograph = userInfo.getSignature();
				nickName = userInfo.getName();
				sex = userInfo.getSex();
				photoList = userInfo.getPhotos();
			}
			nickNameBtn.setClickable(false);
			sexBtn.setClickable(false);
			signNameBtn.setClickable(false);
			// setOnClickListener makes the row clickable again, so the signature still opens
			// ModifyInfoActivity, with ismine 0, which there means read-only.
			signNameBtn.setOnClickListener(this);
			nickNameText.setText(nickName);
			signNameText.setText(idiograph);
			sexText.setText(sex);
			topTilTextView.setText(userName);
			sendButton.setVisibility(Button.VISIBLE);
			photoGridTip.setVisibility(LinearLayout.GONE);
			sendButton.setOnClickListener(this);
			// Without cached photos, the controller fetches the header image from userFaceUrl
			// instead.
			if (photoList == null || photoList.size() == 0)
				controller.getHeaderImg(userFaceUrl, id);

		} else {
			sendButton.setVisibility(Button.GONE);
			photoGridTip.setVisibility(LinearLayout.VISIBLE);
			sexBtn.setOnClickListener(this);
			signNameBtn.setOnClickListener(this);
			nickNameBtn.setOnClickListener(this);
			initUserInfo();
			// On the user's own profile, the photo ids are read from the cached user.
			photoList = cacheManager.getUserInfo(getApplicationContext()).getPhotos();

		}
		// An empty or null list adds nothing, so the grid keeps whatever init(id) set up.
		if (photoList != null && photoList.size() != 0) {
			controller.addData(photoList);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This restores the capture path stored by the SHOW_PHONE_DIALOG case, so a recreated
		// activity still knows where the photo was written.
		imageFilePath = savedInstanceState.getString("imageFilePath");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imageFilePath", imageFilePath);
	}

	/**
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// The buttons come from CustomChooseDialog, which got this activity as its listener. "1"
		// and "2" match the "男"/"女" values that setUser writes to the cache.
		case R.id.man_btn:
			setUser("sex", "1");
			break;
		case R.id.woman_btn:
			setUser("sex", "2");
			break;

		// The buttons come from CustomDoPhotoDialog; doUpImageFile gets 1 for set-photo and 0 for
		// delete.
		case R.id.setphoto_btn:
			closeDoPhotoDialog();
			controller.doUpImageFile(1);
			break;

		case R.id.delete_btn:
			closeDoPhotoDialog();
			controller.doUpImageFile(0);
			break;
		case R.id.nick_name_btn:
			// Types "1" (nickname) and "2" (signature) must match the values ModifyInfoActivity
			// checks.
			modifyInfo("1", nickNameText.getText().toString());
			break;
		case R.id.sex_btn:
			showSexDialog();
			break;
		case R.id.sign_name_btn:
			modifyInfo("2", signNameText.getText().toString());
			break;
		case R.id.send_message:
			// Either way this screen finishes, so when it was opened from a chat, the user returns
			// to that chat.
			if (!isStartChatActivity)
				startChatActivity();
			finish();
			break;
		case R.id.photograph_btn:
			closePhotoDialog();
			startCamera();
			break;
		case R.id.album_btn:
			closePhotoDialog();
			startContent();

			break;
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}

	// 发起聊天
	private void startChatActivity() {
		Intent i = new Intent();
		// The id is sent as a string, the same form that initData reads from "id".
		i.putExtra("id", id + "");
		i.putExtra("userName", userName);
		i.putExtra("userFaceUrl", userFaceUrl);
		i.setClass(this, ChatActivity.class);
		startActivity(i);
	}

	// 系统消息提示
	protected void toast(int toastTextId) {
		Toast.makeText(this, toastTextId, Toast.LENGTH_SHORT).show();
	}

	/***
	 * 上传图片
	 */
	public void uploadImageFile(String filepath) {
		// Posting code 10 makes the upload start on the handler's thread, whichever thread calls
		// this.
		Message message = new Message();
		message.obj = filepath;
		message.what = 10;
		handler.sendMessage(message);
	}

	/**
	 * 关闭圆形骨动条
	 */
	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.stopProgressDialog();
			progressDialog = null;
		}
	}

	// 修改头像的回调事件
	private void updateFaceIndex(final String faceIndex) {
		// faceIndex must be a decimal long, or Long.parseLong throws.
		params.setUser("faceIndex", Long.parseLong(faceIndex), getApplicationContext());
		params.modifyResultLister = new SystemParams.ModifyResultLister() {
			@Override
			public void result(int resultCode) {
				if (resultCode == 0) {
					sendIntent(R.string.upload_success);
					UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());
					// On success the cached logo is updated to the new index before code 3
					// refreshes the texts.
					userInfo.setLogo(Long.parseLong(faceIndex));
					cacheManager.saveUserInfo(MineInfoActivity.this, userInfo);
					handler.sendEmptyMessage(3);
				} else {
					sendIntent(R.string.upload_fail);
				}
			}

		};

	}

	// 选择性别
	private void showSexDialog() {
		// Only the exact text "女" preselects 2, so an empty or unknown sex preselects 1.
		if (sexText.getText().toString().equals("女"))
			chooseDialog = new CustomChooseDialog(this, R.style.myDialog, this, 2);
		else
			chooseDialog = new CustomChooseDialog(this, R.style.myDialog, this, 1);
	}

	// 物理键监听
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() runs first, then the default handling still gets the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 显示修改头像操作
	 */
	private void openDoPhotoDialog() {
		customDoPhotoDialog = new CustomDoPhotoDialog(this, R.style.myDialog, this);
	}

	/**
	 * 关闭修改头像操作
	 */
	public void closeDoPhotoDialog() {
		if (customDoPhotoDialog != null && customDoPhotoDialog.isShowing()) {
			customDoPhotoDialog.dismiss();
		}
	}

	private void setUser(final String type, final String sexType) {
		if (chooseDialog != null && chooseDialog.isShowing()) {
			chooseDialog.dismiss();

		}
		progressDialog = new CustomProgressDialog(MineInfoActivity.this);
		// The listener is installed before params.setUser is called, so it is in place for that
		// call's result.
		params.modifyResultLister = new SystemParams.ModifyResultLister() {
			@Override
			public void result(int resultCode) {
				if (resultCode == 0) {
					sendIntent(R.string.upload_success);
					UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());
					// Any code other than "2" is stored as "男", which is the text showSexDialog
					// later compares against.
					userInfo.setSex("2".equals(sexType) ? "女" : "男");
					cacheManager.saveUserInfo(getApplicationContext(), userInfo);
					handler.sendEmptyMessage(3);
				} else {
					sendIntent(R.string.upload_fail);
				}

			}
		};
		params.setUser(type, sexType, getApplicationContext());
	}

	private void sendIntent(int toastTextId) {
		Message message = new Message();
		message.arg1 = toastTextId;
		// Code 0 makes the handler dismiss the progress dialog and toast arg1.
		message.what = 0;
		handler.sendMessage(message);
	}

	// 修改昵称,个性，签名界面
	private void modifyInfo(String modifyInfoType, String text) {
		Intent intent = new Intent();
		intent.putExtra("type", modifyInfoType);
		// 0 tells ModifyInfoActivity that the profile belongs to someone else, which makes the
		// signature read-only.
		if (id != cacheManager.getUserInfo(getApplicationContext()).getId()) {
			intent.putExtra("ismine", 0);
		} else {
			intent.putExtra("ismine", 1);
		}

		intent.putExtra("text", text);
		intent.setClass(MineInfoActivity.this, ModifyInfoActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}

	// 初始化用户信息
	private void initUserInfo() {
		// Each row reads the cached user afresh, so it reflects whatever the last save stored.
		nickNameText.setText(cacheManager.getUserInfo(getApplicationContext()).getName());
		signNameText.setText(cacheManager.getUserInfo(getApplicationContext()).getSignature());
		sexText.setText(cacheManager.getUserInfo(getApplicationContext()).getSex());
	}

	// 回调方法
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// UpPhoto is given this activity before its own result handling runs.
		super.setContext(this);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			// ModifyInfoActivity sets RESULT_OK only after a successful save, and leaving it by
			// back gives the default RESULT_CANCELED, so the screen is refreshed only when the
			// cache has changed.
			if (resultCode == Activity.RESULT_OK) {
				initUserInfo();
			}
			break;
		default:
			break;
		}

	}

}

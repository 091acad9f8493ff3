/*
 * Lets a newly registered user fill in a profile and then go on to the main screen. The nickname,
 * sex, signature and birthday text views are filled from the cached user info, and the editor
 * screens, the date picker and the avatar dialog each change one field. Server calls go through
 * UserBill, which posts its replies back to handler. The skip button uses handler2 instead, which
 * chains a default profile update, an empty photo list and a jump to the main screen. Fields are
 * refreshed from the cache on every resume and after an editor returns RESULT_OK.
 */
package com.misavan.jiebuy.ui.activitys.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomDoPhotoDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.jiebuy.ui.activitys.common.photo.UpPhoto;
import com.misavan.jiebuy.ui.activitys.common.time.DateTimePickDialogUtil;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.ModifyInfoActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.ModifySexActivity;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.FilePathUtils;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.MD5;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class RegisterSupplementActivity extends UpPhoto {

	/**
	 * The nickname, signature and sex editors all share this request code, so onActivityResult
	 * refreshes the fields the same way whichever of them returned.
	 */
	private static final int REQUEST_CODE = 3;
	/**
	 * Created in init; the handler, setHead and showTime all read the user from it, so init has to
	 * run before any of them.
	 */
	private CacheManager cacheManager;

	private TextView mTvNickNmae, mTvSex, mTvSign, mTvBirthday;
	private LinearLayout nickName_layout, sex_layout, signName_layout, age_layout;
	/** 提交 按钮 */
	private Button mBtnSubmit;
	/** 个人头像 */
	private RoundImageView roundImageView;

	/**
	 * The photo id that setHead searches for in the cached photo list, then either drops or moves
	 * to the front.
	 */
	private long delFileId;
	private CustomDoPhotoDialog customDoPhotoDialog;
	/**
	 * Created before an upload or a photo-list update, and dismissed and cleared by
	 * stopMyProgressDialog when the handler gets the reply.
	 */
	private ProgressDialog progressDialog;

	private UserBill userBill = new UserBill();
	
	private TextView menu_right_text ;

	/**
	 * Runs on the main thread and takes both the UserBill replies and this activity's own
	 * messages. Case 0 (update succeeded) reloads the fields and toasts msg.obj, and case -1 only
	 * toasts msg.obj.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				stopMyProgressDialog();
				initUserInfo();
				StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
				break;
			case -1:
				stopMyProgressDialog();
				StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
				break;
			case 2:
				// Builds a new avatar file name from an MD5 of the current time, so every capture
				// gets its own .jpg under the user's head-image directory. The path is set before
				// the photo dialog opens.
				String imageFilePath = FilePathUtils.getUserHeadPathNoLas(MD5.toMD5(""+System.currentTimeMillis()), getApplicationContext(),
						String.valueOf(cacheManager.getUserInfo().getId()))
						+ ".jpg";
				setImageFilePath(imageFilePath);
				showPhotoDialog();
				break;
			case 3:
				openDoPhotoDialog();
				break;
			case 10:// 上传图片
				closePhotoDialog();
				// Reached from uploadImageFile: the file path arrives in msg.obj and is uploaded
				// for the cached user id.
				progressDialog = new ProgressDialog(RegisterSupplementActivity.this);
				userBill.uploadImgs(handler, getApplicationContext(), cacheManager.getUserInfo().getId(),
						String.valueOf(msg.obj));
				break;
			case RESULT_SUCCEED_OTHER:// 服务器上传文件成功
				// The avatar is redrawn only when the refreshed user has a positive logo id;
				// otherwise the current image stays.
				initPhoto();
				UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());
				if (userInfo.getLogo() > 0) {
					ImageUtils.displayImage(ImageUtils.getImgUrl(userInfo.getLogo()), roundImageView);
				}
				stopMyProgressDialog();
				StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));

				break;
			case RESULT_SUCCEED_UPLOAD:// 上传头像成功，更新用户信息
				// The uploaded file id is added to the end of the cached photo list, and the whole
				// list is sent back to the server.
				long fileId = msg.getData().getLong("fileId");
				UserInfo userInfo2 = cacheManager.getUserInfo(getApplicationContext());
				List<Long> photoList2 = userInfo2.getPhotos();
				photoList2.add(fileId);
				userBill.updatePhoto(handler, getApplicationContext(), photoList2);
				break;
			case 1:// 查看大图
				// Passes the image URL array and the start index to the gallery screen.
				Bundle bundle = msg.getData();
				Intent intent = new Intent();

				intent.putExtra("imgArray", bundle.getStringArray("imgArray"));
				intent.putExtra("currentIndex", bundle.getInt("currentIndex"));
				intent.setClass(RegisterSupplementActivity.this, GalleryUrlActivity.class);
				startActivity(intent);
				break;

			}
		}
	};

	/**
	 * Used only by the skip flow. Its case 0 follows a successful profile update by sending an
	 * empty photo list, and its case RESULT_SUCCEED_OTHER then opens the main screen and closes
	 * this one.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// An empty list is sent here, so a skipped profile is saved with no photos.
				List<Long> list = new ArrayList<Long>();

				userBill.updatePhoto(handler2, getApplicationContext(), list);
				break;
			case RESULT_SUCCEED_OTHER:// 修改用户信息成功

				StartActivityUtils.startActivity(RegisterSupplementActivity.this, MainFragmentActivity.class);
				finish();

				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.register_supplement_lay);

	}

	@Override
	protected void init() {

		cacheManager = new CacheManager(getApplicationContext());
		
		isShowBack = false;
		
		title = "完成资料";
		
		// The right-hand menu text becomes the skip entry, and its click goes to the
		// menu_right_text case in onClick.
		menu_right_text = (TextView) findViewById(R.id.menu_right_text);
		menu_right_text.setText("跳过");
		menu_right_text.setVisibility(View.VISIBLE);
		
	}

	@Override
	protected void buildConvertView() {

		mTvNickNmae = ((TextView) findViewById(R.id.nick_name_text));// 昵称
		mTvSex = ((TextView) findViewById(R.id.sex_text));// 性别
		mTvSign = ((TextView) findViewById(R.id.sign_name_text));// 签名
		mTvBirthday = ((TextView) findViewById(R.id.age_text));// 生日

		nickName_layout = (LinearLayout) findViewById(R.id.nick_name_btn);// 昵称
		sex_layout = (LinearLayout) findViewById(R.id.sex_btn);// 性别
		signName_layout = (LinearLayout) findViewById(R.id.sign_name_btn);// 签名
		age_layout = (LinearLayout) findViewById(R.id.age_btn);// 生日
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);// 提交

		roundImageView = (RoundImageView) findViewById(R.id.photo_btn);// 用户头像

		initPhoto();

	}

	@Override
	protected void buildListeners() {
		// Every clickable view routes to this activity's onClick.
		menu_right_text.setOnClickListener(this);
		nickName_layout.setOnClickListener(this);
		sex_layout.setOnClickListener(this);
		signName_layout.setOnClickListener(this);
		age_layout.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		roundImageView.setOnClickListener(this);

	}

	@Override
	protected void buildData() {

	}

	public void onDestroy() {
		super.onDestroy();
		// Drops pending messages on both handlers so no reply touches views after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		handler2.removeCallbacksAndMessages(null);
	}

	private void openDoPhotoDialog() {
		// This activity is passed as the click listener, so the dialog's setphoto_btn and
		// delete_btn buttons arrive in onClick.
		customDoPhotoDialog = new CustomDoPhotoDialog(this, R.style.myDialog, this);
	}

	private void initPhoto() {
	};

	private String getImgUrl(String imgId) {
		String url = "http://images.shop.example/img/get.html?id={id}&format=_500x500";
		url = url.replace("{id}", imgId);
		return url;
	}

	/**
	 * If the cache has no user, the views are left untouched. An empty name, sex or signature
	 * falls back to a fixed text or a string resource. A non-positive birthday shows "0", and a
	 * birthday that fails to format keeps the previous text.
	 */
	private void initUserInfo() {
		UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());

		if (userInfo != null) {
			String nickName, sex, sign;
			if (!StringUtils.isEmpty(userInfo.getName())) {
				nickName = userInfo.getName();
			} else {
				nickName = "匿名";
			}
			mTvNickNmae.setText(nickName);

			if (!StringUtils.isEmpty(userInfo.getSex())) {
				sex = userInfo.getSex();
			} else {
				sex = getResources().getString(R.string.gender_male);
			}
			mTvSex.setText(sex);

			if (!StringUtils.isEmpty(userInfo.getSignature())) {
				sign = userInfo.getSignature();
			} else {
				sign = getResources().getString(R.string.text_default_sign);
			}
			mTvSign.setText(sign);

			long birthday = userInfo.getBirthday();
			if (birthday > 0) {
				try {
					mTvBirthday.setText(String.valueOf(DateUtil.format(birthday, "yyyy-MM-dd")));
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else {
				mTvBirthday.setText("0");
			}

		}
	}

	@Override
	public void onClick(View v) {
		// The superclass onClick runs first so it can handle its own views before the ids below
		// are matched.
		super.onClick(v);

		String nickName;

		switch (v.getId()) {
		case R.id.setphoto_btn:// 设为头像
			setHead(true);
			break;

		case R.id.delete_btn:// 删除头像
			setHead(false);
			break;
		case R.id.nick_name_btn:// 昵称
			nickName = mTvNickNmae.getText().toString();
			modifyInfo(ModifyInfoType.MOFIFY_NICKNAME, nickName);
			break;
		case R.id.sign_name_btn:// 签名
			nickName = mTvSign.getText().toString();
			modifyInfo(ModifyInfoType.MODIFY_SIGN, nickName);
			break;
		case R.id.sex_btn:// 性别
			Intent intent = new Intent(this, ModifySexActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.age_btn:// 生日
			showTime();
			break;
		case R.id.photo_btn:
			// The avatar click goes through handler case 2 so the file path is prepared before the
			// picker opens.
			this.handler.sendEmptyMessage(2);
			break;
		case R.id.btn_submit:
			// Submit saves nothing here, because each field was already sent to the server when it
			// was edited.
			StartActivityUtils.startActivity(this, MainFragmentActivity.class);
			finish();
			break;
			
		case R.id.menu_right_text:
			// Starts the skip chain: this update with default values replies to handler2 case 0,
			// which sends an empty photo list, and that reply opens the main screen.
			userBill.update(handler2, getApplicationContext(), "匿名", SEX_MALE ,"这家伙很懒，什么也没有留下" , 0 , 0);
			
			break;

		}
	}

	/**
	 * For example, with photos [5, 7, 9], delFileId 9 and isFirst true, index 2 is removed and 9
	 * is put back at index 0, giving [9, 5, 7]. With isFirst false the result is [5, 7].
	 */
	private void setHead(boolean isFirst) {
		closeDoPhotoDialog();
		// 删除老头像
		progressDialog = new ProgressDialog(this);
		UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());
		List<Long> photoList = userInfo.getPhotos();
		int idex = 0;
		for (int i = 0; i < photoList.size(); i++) {
			if (photoList.get(i) == delFileId) {
				idex = i;
				break;
			}
		}
		photoList.remove(idex);

		if (isFirst) {
			photoList.add(0, delFileId);
		}

		userBill.updatePhoto(handler, getApplicationContext(), photoList);

	}

	/** 关闭照片拍摄view */
	public void closeDoPhotoDialog() {
		if (customDoPhotoDialog != null && customDoPhotoDialog.isShowing()) {
			customDoPhotoDialog.dismiss();
		}
	}

	/**
	 * The picker starts at the stored birthday when one exists; otherwise it gets a null start
	 * time.
	 */
	private void showTime() {

		UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());
		long birthdayL = userInfo.getBirthday();

		String birthdayStr = null;
		if (birthdayL > 0) {
			birthdayStr = DateUtil.format(birthdayL, "yyyy-MM-dd HH:mm:ss");
		}

		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(this, birthdayStr);
		dateTimePicKDialog.dateTimePicKDialog(null, true);
		dateTimePicKDialog.setChangeByBeginTime(new DateTimePickDialogUtil.ChangeByBeginTime() {

			@Override
			public void result(String time) {
				if (time != null) {
					try {
						
						long nowDateTime = System.currentTimeMillis();
						String beginDateTime = DateUtil.format(nowDateTime, "yyyy-MM-dd");
						// Only a compare result of 0 is accepted as a valid birthday; any other
						// result shows a toast and nothing is saved.
						int datetype = DateUtil.compareToDateTime(beginDateTime , time , 1L, "yyyy-MM-dd");
						
						if (datetype == 0) {
							// The picked time is reformatted to the day alone, so the saved
							// birthday is that day's start in milliseconds. The signature is
							// passed unchanged, and the name and sex take the INIT_NODATA_NULL
							// value.
							long birthday = DateUtil.strToDate(DateUtil.format(time, "yyyy-MM-dd","yyyy-MM-dd HH:mm:ss") ).getTime();
							userBill.update(handler, getApplicationContext(), INIT_NODATA_NULL, INIT_NODATA_NULL,
									cacheManager.getUserInfo().getSignature(), 0, birthday);
						} else {
							StringUtils.toast(getApplicationContext(), "请设置为当前日期之前");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 编辑昵称，签名
	 * 
	 * @param modifyInfoType
	 * @param text
	 */
	private void modifyInfo(String modifyInfoType, String text) {

		// The editor gets the field type and the text currently shown; its result comes back under
		// REQUEST_CODE.
		Intent intent = new Intent();
		intent.putExtra("type", modifyInfoType);
		intent.putExtra("text", text);
		intent.setClass(this, ModifyInfoActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				initUserInfo();
			}
			break;

		}
	}

	/**
	 * These values are sent as the "type" extra to ModifyInfoActivity to choose which field it
	 * edits.
	 */
	public static class ModifyInfoType {
		/** 签名 */
		public final static String MODIFY_SIGN = "2";
		/** 昵称 */
		public final static String MOFIFY_NICKNAME = "1";
	}

	/**
	 * Clearing the reference makes a second call do nothing, since both success and failure
	 * replies call this.
	 */
	private void stopMyProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Posting to handler case 10 makes the upload and the dialog changes run on the main thread,
	 * whatever thread calls this.
	 */
	public void uploadImageFile(String filePath) {
		Message message = new Message();
		message.obj = filePath;
		message.what = 10;
		handler.sendMessage(message);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing here also shows changes saved by the editor screens when they return.
		initUserInfo();
	}

}

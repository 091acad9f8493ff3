/*
 * Shows the signed-in user's profile (nickname, sex, signature, age, credit) and a grid of photo
 * ids, all read from CacheManager, and lets the user edit them. Clicks, grid taps and dialog
 * results become Messages to one Handler, which starts UserBill requests; UserBill reports back to
 * the same Handler with success, failure, upload and credit codes. Adding a photo goes from
 * message 2 (pick a file path) through uploadImageFile and message 10 (upload) to
 * RESULT_SUCCEED_UPLOAD (append the id and save the list), then RESULT_SUCCEED_OTHER (reload the
 * grid). Any successful save sets result_code to 1, which is returned by setResult when the user
 * backs out.
 */
package com.misavan.jiebuy.ui.activitys.my.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomDoPhotoDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.jiebuy.ui.activitys.common.gridview.GridAdapter;
import com.misavan.jiebuy.ui.activitys.common.gridview.MyGridView;
import com.misavan.jiebuy.ui.activitys.common.photo.UpPhoto;
import com.misavan.jiebuy.ui.activitys.common.time.DateTimePickDialogUtil;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.FilePathUtils;
import com.misavan.jiebuy.uitl.MD5;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class MyUserInfoActivity extends UpPhoto {

	/**
	 * One request code is used for both ModifyInfoActivity and ModifySexActivity, so
	 * onActivityResult reloads the profile on RESULT_OK from either screen.
	 */
	private final static int REQUEST_CODE = 3;
	private TextView nickName_text,sex_text,signName_text,age_text,credit_text;
	
	private LinearLayout nickName_layout,sex_layout,signName_layout,age_layout;
	
	private ProgressDialog progressDialog;
	private CacheManager cacheManager;
	
	private UserBill userBill = new UserBill();
	/**
	 * Holds the real signature, or "" when none is set, so the edit screen gets an empty text
	 * instead of the default placeholder that is displayed.
	 */
	private String setSignature = "";
	
	private CustomDoPhotoDialog customDoPhotoDialog;
	/**
	 * Set by a long press on a photo and read by setHead, which either deletes this id or moves it
	 * to the front of the list.
	 */
	private long delFileId; // 要删除的图片ID
	
	/**
	 * Stays 0 until a profile save or photo-list update succeeds, then becomes 1.
	 */
	private int result_code = 0;
	
	private MyGridView gridView;
	
	private GridAdapter gridViewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.my_userinfo);
	}
	
	
	@Override
	protected void init() {
		// buildConvertView and initPhoto read cacheManager, so init must run before them.
		cacheManager = new CacheManager(getApplicationContext());
		title = getResources().getString(R.string.login_userinfo);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Bundle datas;
			Intent intent;
			switch (msg.what) {
			case 0: // 保存成功
				stopMyProgressDialog();
				initUserInfo();
				StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
				result_code = 1;
				break;
			case -1:// 保存失败
				stopMyProgressDialog();
				StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
				break;
			case RESULT_SUCCEED_OTHER: // 图片列表已更新
				initPhoto();
				stopMyProgressDialog();
				StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
				result_code = 1;
				break;
			case 2: // 添加图片
				// Each add gets a fresh file name: the MD5 of the current time, under the user's
				// head-image path, plus ".jpg". The path is set before the dialog opens so the
				// chosen image is written there.
				String imagefilePath = FilePathUtils.getUserHeadPathNoLas(MD5.toMD5(System.currentTimeMillis()+"") , getApplicationContext(),
	                    String.valueOf(cacheManager.getUserInfo().getId()))
	                    + ".jpg";
	            setImageFilePath(imagefilePath);
	            showPhotoDialog();
				break;
			case 10: // 上传图片文件
				closePhotoDialog();
                // This progress dialog is dismissed by stopMyProgressDialog when case 0, -1 or
                // RESULT_SUCCEED_OTHER arrives.
                progressDialog = new ProgressDialog(MyUserInfoActivity.this);
                userBill.uploadImgs(handler, getApplicationContext(), cacheManager.getUserInfo().getId(), String.valueOf(msg.obj));
				break;
			case RESULT_SUCCEED_UPLOAD: // 上传成功，把新图片加入列表
				datas = msg.getData();
				long fileId = datas.getLong("fileId");
				// The new id is appended to the cached photo list and the whole list is sent with
				// updatePhoto; the grid changes only when RESULT_SUCCEED_OTHER comes back.
				UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());
				List<Long> photoList = userInfo.getPhotos();
				photoList.add(fileId);
				userBill.updatePhoto(handler, getApplicationContext(), photoList);
				break;
			case 1: // 查看大图
				datas = msg.getData();
				intent = new Intent();
				intent.putExtra("imgArray", datas.getStringArray("imgArray"));
				intent.putExtra("currentIndex", datas.getInt("currentIndex"));
				intent.setClass(MyUserInfoActivity.this, GalleryUrlActivity.class);
				
				startActivity(intent);
				break;
			case 3: // 打开图片操作对话框
				openDoPhotoDialog();
				break;
			case RESULT_SUCCEED_CREDIT: // 显示积分
				datas = msg.getData();
				// Shows 0 if the reply has no "credit" key.
				int credit = datas.getInt("credit", 0);
				credit_text.setText(credit + "");
				break;
			default:
				break;
			}
		};
	};
	
	private void openDoPhotoDialog(){
    	// A new dialog is built on each long press; closeDoPhotoDialog dismisses only the latest
    	// one.
    	customDoPhotoDialog = new CustomDoPhotoDialog(this, R.style.myDialog,this);
    }

	@Override
	protected void buildConvertView() {
		gridView = (MyGridView) findViewById(R.id.photo_grid_view);
		// A transparent selector removes the pressed highlight from grid cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		nickName_text = (TextView) findViewById(R.id.nick_name_text);
		sex_text = (TextView) findViewById(R.id.sex_text);
		signName_text = (TextView) findViewById(R.id.sign_name_text);
		age_text = (TextView) findViewById(R.id.age_text);
		
		nickName_layout = (LinearLayout) findViewById(R.id.nick_name_btn);
		sex_layout = (LinearLayout) findViewById(R.id.sex_btn);
		signName_layout = (LinearLayout) findViewById(R.id.sign_name_btn);
		age_layout = (LinearLayout) findViewById(R.id.age_btn);
		
		// The adapter's root list is cleared and refilled by initPhoto, so its contents come from
		// the cached photo ids.
		gridViewAdapter = new GridAdapter(getApplicationContext(), cacheManager.getUserInfoPicMap(), 1);
		gridView.setAdapter(gridViewAdapter);
		credit_text = (TextView) findViewById(R.id.credit_text);
		
		initPhoto();
	}
	
	/**
	 * 初始化图片列表，不足8张时在末尾加入添加图
	 */
	private void initPhoto() {
		// -9999L stands for the add tile. For example, 3 photos give 4 items with -9999 last, and
		// 8 photos give 8 items with no add tile.
		UserInfo userInfos = cacheManager.getUserInfo(getApplicationContext());
		List<Long> photoLists = userInfos.getPhotos();
		gridViewAdapter.getRoot().clear();
		for (int i = 0; i < photoLists.size(); i++) {
			gridViewAdapter.getRoot().add(photoLists.get(i));
		}
		if (photoLists.size()<8) {
			gridViewAdapter.getRoot().add(-9999L);
		}
		gridViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取图片地址
	 */
	private String getImgUrl(String imgId) {
		// Puts the photo id into the 500x500 image URL; for example, id 42 gives
		// "...get.html?id=42&format=_500x500".
		return "http://images.example/img/get.html?id={id}&format=_500x500".replace("{id}",imgId);
	}

	@Override
	protected void buildListeners() {
		nickName_layout.setOnClickListener(this);
		sex_layout.setOnClickListener(this);
		signName_layout.setOnClickListener(this);
		age_layout.setOnClickListener(this);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View arg1, int position, long arg3) {
				// 点击查看大图
				Long photo = (Long) parent.getItemAtPosition(position);
				// The add tile is always last, so removing it from imgArray leaves each photo at
				// the same index as its grid position. That is why position can be passed as
				// currentIndex.
				if (photo.longValue() != -9999L) { // 点击的不是添加图
					List<Long> listData = gridViewAdapter.getRoot();
					List<String> imgArray = new ArrayList<String>();
					for (int i = 0; i < listData.size(); i++) {
						long data = listData.get(i);
						if (data != -9999L) { // 不加入默认图
							imgArray.add(getImgUrl(data+""));
						}
					}
					Message mes = new Message();
					mes.what = 1;
					Bundle bd = new Bundle();
					bd.putInt("currentIndex", position);
					bd.putStringArray("imgArray", imgArray.toArray(new String[imgArray.size()]));
					mes.setData(bd);
					handler.sendMessage(mes);
				}else {
					// Tapping the add tile starts the add-photo flow through case 2.
					handler.sendEmptyMessage(2);
				}
			}
		});
		
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Long photo = (Long) parent.getItemAtPosition(position);
				// A long press on the add tile is not consumed and does not open the photo dialog.
				if (photo.longValue() == -9999L) {
					return false;
				}else {
					delFileId = photo;
					handler.sendEmptyMessage(3);
				}
				return true;
			}
		});

	}
	
	@Override
	protected void buildData(){
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending messages so replies that arrive after destroy do not touch views.
		handler.removeCallbacksAndMessages(null);
	}
	
	private void initUserInfo() {
		UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());
		
		if (userInfo != null) {
			// An empty name shows "匿名", and an empty sex shows the gender_male string.
			String name = "匿名";
			if (!StringUtils.isEmpty(userInfo.getName())) {
				name =  userInfo.getName();
			}
			nickName_text.setText(name);
			
			String sex = getResources().getString(R.string.gender_male);
			if (!StringUtils.isEmpty(userInfo.getSex()))
				sex = userInfo.getSex();
			sex_text.setText(sex);
			
			// Reset on each refresh so a signature cleared on the server does not linger here.
			setSignature = "";
			if (!StringUtils.isEmpty(userInfo.getSignature())) {
				setSignature = userInfo.getSignature();
				signName_text.setText(setSignature);
			}else {
				signName_text.setText(getResources().getString(R.string.text_default_sign));
			}
			
			long birthday = userInfo.getBirthday();
			// A birthday of 0 or less shows age 0. If getAge throws, the age text keeps its
			// previous value.
			if (birthday>0) {
				try {
					age_text.setText(String.valueOf(DateUtil.getAge(birthday)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				age_text.setText("0");
			}
			
			// Credits are requested on every refresh, and case RESULT_SUCCEED_CREDIT shows the
			// value when it arrives.
			userBill.getCreditNum(handler, getApplicationContext());
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.setphoto_btn: // 设置为头像
			setHead(true);
			break;
		case R.id.delete_btn: // 删除该图片
			setHead(false);
			break;
		case R.id.nick_name_btn: // 修改昵称
			modifyInfo(ModifyInfoType.MOFIFY_NICKNAME, nickName_text.getText().toString());
			break;
		case R.id.sign_name_btn: // 修改签名
			modifyInfo(ModifyInfoType.MODIFY_SIGN, setSignature);
			break;
		case R.id.sex_btn: // 修改性别
			startActivityForResult(new Intent(MyUserInfoActivity.this, ModifySexActivity.class), REQUEST_CODE);
			break;
		case R.id.age_btn: // 修改年龄
			showTime();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 把选中的图片设为头像（移到首位），或将其删除
	 */
	private void setHead(boolean isFirst) {
		this.closeDoPhotoDialog();
    	progressDialog = new ProgressDialog(MyUserInfoActivity.this);
		UserInfo userInfo = cacheManager.getUserInfo(getApplicationContext());
		List<Long> photoList = userInfo.getPhotos();
		int idex = 0;
		for (int i = 0; i < photoList.size(); i++) {
			// The Long from the list is unboxed and compared by value with delFileId.
			if (photoList.get(i) == delFileId) {
				idex = i;
				break;
			}
		}
		photoList.remove(idex);
		if (isFirst) {
			// For example, [5,7,9] with delFileId 9 becomes [9,5,7] when set as head, and [5,7]
			// when deleted.
			photoList.add(0, delFileId);
		}
		userBill.updatePhoto(handler, getApplicationContext(), photoList);
	}
	
	 /**
     *  关闭图片操作对话框
     */
    public void closeDoPhotoDialog(){
    	 if(customDoPhotoDialog != null && customDoPhotoDialog.isShowing()){
    		 customDoPhotoDialog.dismiss();
    	 }
    }
	
	private void showTime(){
		long birthday = cacheManager.getUserInfo(getApplicationContext()).getBirthday();
		String birthdayStr = null;
		if (birthday > 0) {
			// Seeds the picker with the saved birthday; null when none is set.
			birthdayStr = DateUtil.format(birthday, "yyyy-MM-dd HH:mm:ss");
		}
        DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(MyUserInfoActivity.this, birthdayStr);
        dateTimePicKDialog.dateTimePicKDialog(null, true);
        dateTimePicKDialog.setChangeByBeginTime(new DateTimePickDialogUtil.ChangeByBeginTime() {
			
			@Override
			public void result(String time) {
				 if (time!=null) {
					 try {
						 	long nowDateTime = System.currentTimeMillis();
						 	String beginDateTime = DateUtil.format(nowDateTime, "yyyy-MM-dd");
						 	// Only a result of 0 from compareToDateTime saves the date; any other
						 	// result shows the toast asking for a date before today.
						 	int datetype = DateUtil.compareToDateTime(beginDateTime, time, 1L, "yyyy-MM-dd");
						 	if(datetype == 0) {
						 		// The picked day is reformatted with a time part and parsed to
						 		// epoch milliseconds. update receives INIT_NODATA_NULL twice, the
						 		// cached signature, 0L and this birthday.
						 		long birthday = DateUtil.strToDate(DateUtil.format(time, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss")).getTime();
				        		userBill.update(handler, getApplicationContext(), 
				        				INIT_NODATA_NULL, INIT_NODATA_NULL, cacheManager.getUserInfo().getSignature(), 0L, birthday);
				        	}else {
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
	 * 打开修改资料页面
	 */
	private void modifyInfo(String modifyInfoType, String text){
		Intent intent = new Intent();
		intent.putExtra("type", modifyInfoType);
		intent.putExtra("text", text);
		intent.setClass(MyUserInfoActivity.this, ModifyInfoActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			// A cancelled edit screen leaves the shown profile unchanged.
			if (resultCode == RESULT_OK) {
				initUserInfo();
			}
			break;
		default:
			break;
		}
	}
	
	private void stopMyProgressDialog(){
		// Because of the null check and the reset, extra calls do nothing, as when a success and a
		// failure both arrive.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public static class ModifyInfoType {
		/**
		 * Passed as the "type" extra so ModifyInfoActivity knows which field is being edited.
		 */
		public static final String MOFIFY_NICKNAME = "1"; // 昵称
		public static final String MODIFY_SIGN = "2"; // 签名
	}

	@Override
	public void uploadImageFile(String filePath) {
		// Sends the upload through the handler so it starts from case 10, which also closes the
		// photo dialog.
		Message message = new Message();
        message.obj = filePath;
        message.what = 10;
        handler.sendMessage(message);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the profile is redrawn and credits are requested again after
        // returning from any screen.
        initUserInfo();
    }
	
	@Override
	protected void backActivityBeAction() {
		super.backActivityBeAction();
		setResult(result_code);
	}
}

/*
 * Lets the user review an order with text of up to 200 characters, a star rating, an anonymity
 * flag, a show-order flag and up to four photos. Tapping a photo slot records the slot in
 * clickItem and, through a handler message, opens the photo dialog with a fresh file path. The
 * chosen file comes back through uploadImageFile and is uploaded, and the returned id is stored in
 * that slot's fileId field and in photoList. The commit button validates the input, joins the
 * photo ids and sends the comment through OrderBill; the success message closes the screen and
 * refreshes the order list. clickItem must be set before an upload result or a delete arrives,
 * since both act on whichever slot it names.
 */
package com.misavan.jiebuy.ui.activitys.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.OrderBill;
import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomDoPhotoDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.common.photo.UpPhoto;
import com.misavan.jiebuy.uitl.FilePathUtils;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.MD5;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class OrderCommentActivity extends UpPhoto implements View.OnLongClickListener{
	/**
	 * Upload ids of the four photo slots; 0 means the slot is empty, so a new upload only removes
	 * the old id from photoList when this is nonzero.
	 */
	private long fileId = 0; 
	private long fileId2 = 0; 
	private long fileId3 = 0; 
	private long fileId4 = 0; 
	private CacheManager cacheManager;  
	private CustomDoPhotoDialog customDoPhotoDialog;
	private ProgressDialog progressDialog;
	/**
	 * Ids sent with the comment, in upload order; repalace keeps it in step with the fileId fields
	 * when a slot is replaced or deleted.
	 */
	private List<Long> photoList = new ArrayList<Long>();
	private long orderId = -1;
	private int refStatus = 0;
	/**
	 * Slot, 1 to 4, that the next upload result or delete applies to.
	 */
	private int clickItem = 1;
	private ImageView mIvPhoto1;
	private ImageView mIvPhoto2;
	private ImageView mIvPhoto3;
	private ImageView mIvPhoto4;
	private CheckBox mCbPhoto;
	private EditText mEtComment;
	private CheckBox mCbAnony;
	private RatingBar rating;
	private Button mBtnCommit;
	private UserBill userBill=	new UserBill();
	private OrderBill orderBill = new OrderBill();
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.order_comment);
	}
	@Override
	protected  void init() {
		super.init();
		title="发表评论";
		cacheManager=new CacheManager(getApplicationContext());
		// orderId and refStatus default to -1 and 0 when the intent lacks them; refStatus is
		// passed to the order list refresh after a successful comment.
		orderId=getIntent().getLongExtra("orderId", -1);
		refStatus = getIntent().getIntExtra("refStatus", 0);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending upload and comment results so the handler does not touch views or call
		// finish after destruction.
		handler.removeCallbacksAndMessages(null);
	}
	@Override
	protected  void buildConvertView() {
		mEtComment = (EditText) findViewById(R.id.et_comment);
		mIvPhoto1 = (ImageView) findViewById(R.id.iv_photo1);
		mIvPhoto2 = (ImageView) findViewById(R.id.iv_photo2);
		mIvPhoto3 = (ImageView) findViewById(R.id.iv_photo3);
		mIvPhoto4 = (ImageView) findViewById(R.id.iv_photo4);
		mBtnCommit = (Button) findViewById(R.id.btn_commit);
		rating = (RatingBar) findViewById(R.id.rating);
		mCbPhoto = (CheckBox) findViewById(R.id.cb_comment);
		mCbAnony = (CheckBox) findViewById(R.id.cb_anonymous);
	}

	@Override
	protected  void buildListeners() {
		mBtnCommit.setOnClickListener(this);
		mIvPhoto1.setOnClickListener(this);
		mIvPhoto2.setOnClickListener(this);
		mIvPhoto3.setOnClickListener(this);
		mIvPhoto4.setOnClickListener(this);
		mIvPhoto1.setOnLongClickListener(this);
		mIvPhoto2.setOnLongClickListener(this);
		mIvPhoto3.setOnLongClickListener(this);
		mIvPhoto4.setOnLongClickListener(this);

	}
	
	@Override
	protected  void buildData() {
	}
	@Override
	public boolean onLongClick(View v) {
		// Long press prepares the photo dialog with setGone and selects the slot, so a later
		// delete_btn click knows which slot to clear; returning true consumes the press so no
		// normal click follows.
		customDoPhotoDialog = new CustomDoPhotoDialog(OrderCommentActivity.this, R.style.myDialog,this);
		customDoPhotoDialog.setGone();
		switch (v.getId()) {
		case R.id.iv_photo1:clickItem=1;
			break;
		case R.id.iv_photo2:clickItem=2;
			break;
		case R.id.iv_photo3:clickItem=3;
			break;
		case R.id.iv_photo4:clickItem=4;
			break;

		default:
			break;
		}
		return true;
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_commit:
				content = mEtComment.getText().toString();
				if(StringUtils.isEmpty(content)){
					ToastUtils.show(getApplicationContext(), "评论内容不能为空");
				}else if(content.length()>200){
					ToastUtils.show(getApplicationContext(), "评论内容不能超过200个字");
				}else{
					int isAnonymous;
					if(mCbAnony.isChecked())
						isAnonymous = 1;
					else
						isAnonymous = 2;
					int isOrderShow;
					if(mCbPhoto.isChecked())
						isOrderShow = 1;
					else isOrderShow = 2;
					// photoIds stays the INIT_NODATA_NULL constant until the first positive id,
					// and the identity checks test for that sentinel. Ids [12, 35] give "12,35,",
					// and the trailing comma is then cut to give "12,35". With no photos the
					// sentinel itself is sent.
					String photoIds = INIT_NODATA_NULL;
					for (int i = 0; i < photoList.size(); i++) {
						long id = photoList.get(i);
						if(id > 0){
							if(photoIds == INIT_NODATA_NULL){
								photoIds = new String();
							}
							photoIds += (id+",");
						}
					}
					if(photoIds != INIT_NODATA_NULL){
						photoIds = photoIds.substring(0, (photoIds.length() - 1));
					}
					int rat = rating.getProgress();
					// An unrated bar is rejected, and break leaves the outer switch without
					// sending anything.
					if(rat <= 0){
						StringUtils.toast(getApplicationContext(), "评论分数不能为空");
						break;
					}else {
						// map the star rating to a comment level: 1 = good, 2 = neutral, 3 = bad
						int score = 1;
						// Stars 1 to 2 give 3, 3 gives 2, and 4 to 5 give 1; any other value keeps
						// the default 1. Both the level and the raw star count are sent.
						switch (rat) {
						case 1:
						case 2:
							score = 3;
							break;
						case 3:
							score = 2;
							break;
						case 4:
						case 5:
							score = 1;
							break;
						}
						orderBill.commentOrder(handler, getApplicationContext(), content, photoIds, isAnonymous, orderId, score, rat, isOrderShow);
					}
				}
				break;
			case R.id.iv_photo1:
				clickItem=1;
				// Message 2 builds the target file path on the handler and opens the photo dialog.
				handler.sendEmptyMessage(2);
				break;
			case R.id.iv_photo2:
				clickItem=2;
				handler.sendEmptyMessage(2);
				break;
			case R.id.iv_photo3:
				clickItem=3;
				handler.sendEmptyMessage(2);
				break;
			case R.id.iv_photo4:
				clickItem=4;
				handler.sendEmptyMessage(2);
				break;
			case R.id.delete_btn:
				customDoPhotoDialog.dismiss();
				// Removes the slot's id from photoList and resets its image: slot 1 gets the
				// camera drawable (code 0) and the other slots get the add drawable (code 1).
				switch (clickItem) {
				case 1: repalace(fileId);
					initPhoto(0, mIvPhoto1);
					break;
				case 2:repalace(fileId2);
					initPhoto(1, mIvPhoto2);
					break;
				case 3: repalace(fileId3);
					initPhoto(1, mIvPhoto3);
					break;
				case 4:repalace(fileId4);
					initPhoto(1, mIvPhoto4);
					break;

				default:
					break;
				}
				break;
		}
	}
	/**
	 * Removes entries equal to defaultId from photoList; each Long element is unboxed for the
	 * comparison.
	 */
	private void repalace(long defaultId) {
		for (int i = 0; i < photoList.size(); i++) {
			if(photoList.get(i) == defaultId)
				photoList.remove(i);
		}
	}

	/**
	 * Bound to the looper of the thread that creates the activity. Message 2 starts photo picking,
	 * 10 starts the upload, RESULT_SUCCEED_UPLOAD stores the uploaded id, and
	 * RESULT_SUCCEED_ANOTHER ends a successful comment.
	 */
	private Handler handler=new Handler(){
		private long fileIdData;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// The file name is the MD5 of the current time in milliseconds, placed under a
				// per-user path built from the cached user id, with .jpg appended, so each pick
				// gets a distinct name.
				case 2:setImageFilePath(new StringBuilder().append(FilePathUtils.getUserHeadPathNoLas(MD5.toMD5(new StringBuilder().append(System.currentTimeMillis()).toString()),getApplicationContext(),String.valueOf(cacheManager.getUserInfo().getId()))).append(".jpg").toString());
					showPhotoDialog();
					break;
				/* 上传图片，返回图片ID */
				case RESULT_SUCCEED_UPLOAD:
					fileIdData = msg.getData().getLong("fileId");
					switch (clickItem) {
						// The slot's previous id, if any, leaves photoList before the new id is
						// stored and appended, so each slot has at most one entry.
						case 1:if(fileId != 0){
							repalace(fileId);
						}
							fileId = fileIdData;
							initPhoto(fileId, mIvPhoto1);
							photoList.add(fileId);
							break;
						case 2:if(fileId2 != 0){
							repalace(fileId2);
						}
							fileId2 = fileIdData;
							initPhoto(fileId2, mIvPhoto2);
							photoList.add(fileId2);
							break;
						case 3:if(fileId3 != 0){
							repalace(fileId3);
						}
							fileId3 = fileIdData;
							initPhoto(fileId3, mIvPhoto3);
							photoList.add(fileId3);
							break;
						case 4:if(fileId4 != 0){
							repalace(fileId4);
						}
							fileId4 = fileIdData;
							initPhoto(fileId4, mIvPhoto4);
							photoList.add(fileId4);
							break;
					}
					stopMyProgressDialog();
					break;
			case 10 :
				closePhotoDialog();
				progressDialog = new ProgressDialog(OrderCommentActivity.this);
				// The last argument asks for three sizes: 60 by 60, 104 by 104 (100 times 1.04,
				// truncated) and 500 by 500.
				userBill.uploadImgs(handler, getApplicationContext(), cacheManager.getUserInfo().getId(), String.valueOf(msg.obj),
						"[{height:"+60+",width:"+60+"},{height:"+((int)((float)100*1.04))+",width:"+((int)((float)100*1.04))+"},{height:"+500+",width:"+500+"}]");
				break;
				case RESULT_SUCCEED_ANOTHER:ToastUtils.show(getApplicationContext(), "评价成功");
					// finish is called before the list refresh, which receives the refStatus taken
					// from the launching intent.
					finish();
					XListeners.myOrderFragmentListRefresh(refStatus);
					break;
			}
		}
	};
	@Override
	public void uploadImageFile(String fileName) {
		// Posts the chosen file name as message 10 so the upload is started from the handler.
		Message msg = new Message();
		msg.obj = fileName;
		msg.what = 10;
		handler.sendMessage(msg);
	}

	private void initPhoto (long pic, ImageView view) {
		// 0 and 1 are placeholder codes for the camera and add drawables; any other value is
		// loaded as a remote image by id.
		if(pic == 0l) {
			view.setImageResource(R.drawable.camera);
		}else if(pic == 1l) {
			view.setImageResource(R.drawable.add);
		}else {
			ImageUtils.displayImage(ImageUtils.getImgUrl(pic), view);
		}
	}
	private void stopMyProgressDialog() {
		// The null check lets this run when no dialog was created, and clearing the field makes a
		// second call do nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog=null;
		}
	}

}

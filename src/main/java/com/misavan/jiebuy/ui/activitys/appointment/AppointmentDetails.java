/*
 * Shows one activity's details above a comment list, and runs the bottom bar's sign-up, favourite,
 * share and comment actions. initData reads the AppointmentInfo from the EXTRA_APPOINFO extra,
 * keeps its id in activityId and adds AppointmentCommentsFragment to R.id.fl_content unless one is
 * already there. Each click in onClick starts an AppointmentBill or CommentBill call, and the
 * result comes back through one of three Handlers, which update flag, isCollect, comtReUserId and
 * the views. Other code can set the reply target, the sign-up button and the favourite icon
 * through the public setHint, setText and setFavourStates.
 */
package com.misavan.jiebuy.ui.activitys.appointment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.bl.bill.AppointmentBill;
import com.misavan.jiebuy.bl.bill.CommentBill;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.ui.activitys.appointment.fragment.AppointmentCommentsFragment;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.mobshare.MyShare;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

public class AppointmentDetails extends AbsFragmentActivity implements
		android.view.View.OnClickListener {
	/**
	 * Key under which the caller passes the AppointmentInfo; initData reuses the same key for the
	 * fragment's argument bundle.
	 */
	public static String EXTRA_APPOINFO = "item_appointment_info";
	private Button mBtnManage;
	public Button mBtnComment;
	public View mLlButton, mLlInputContent;
	private Button mBtnSend;
	private EditText mEtContent;
	private AppointmentCommentsFragment mFragment;
	private AppointmentBill mAppoBill = new AppointmentBill();
	private CommentBill mCommentBill = new CommentBill();
	/**
	 * Picks what btn_sign_up does in onClick: 1 opens the sign-up user list, 2 signs up, 3
	 * cancels, and any other value does nothing. siginUpHandler switches it between 2 and 3, and
	 * setText can set any value.
	 */
	private int flag = 2;// 默认flag为报名
	public boolean isCollect = false;

	private ImageButton ib__nav_collect, ib__nav_share;
	private MyShare myShare;
	/**
	 * Id of the user being replied to, or 0 for a plain comment. It is sent with each comment and
	 * reset to 0 after a reply, a failure or closing the input with Back.
	 */
	private long comtReUserId = 0;
	private long activityId;
	private AppointmentInfo appoInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		title = "活动详情";
		super.onCreate(savedInstanceState, R.layout.activity_details);
		ShareSDK.initSDK(this);
		myShare = new MyShare();
	}

	/**
	 * what 0 means added, RESULT_SUCCEED_OTHER means removed, and -1 means an error with the
	 * message in obj. isCollect changes only on success, so onClick picks add or remove from the
	 * last confirmed state.
	 */
	private Handler favourHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 收藏成功
			case 0:
				isCollect = true;
				ib__nav_collect.setImageResource(R.drawable.nav_collect_pressed);
				StringUtils.toast(getApplicationContext(), "收藏成功");
				break;
			// 取消收藏成功
			case RESULT_SUCCEED_OTHER:
				isCollect = false;
				ib__nav_collect.setImageResource(R.drawable.nav_collect);
				StringUtils.toast(getApplicationContext(), "收藏已取消");
				break;

			case -1:
				StringUtils.toast(getApplicationContext(),
						String.valueOf(msg.obj));
				break;

			}
		}
	};
	/**
	 * Handles the reply to addCommentList. Both outcomes clear the reply target, so the next send
	 * is a plain comment unless setHint is called again.
	 */
	private Handler commentHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// 评论成功
			case 0:
				comtReUserId = 0;
				mEtContent.setHint("评论");
				mEtContent.setText("");
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						mEtContent.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// The fragment reloads so the new comment shows in the list.
				mFragment.refresh();
				break;

			case -1:
				comtReUserId = 0;
				StringUtils.toast(AppointmentDetails.this,
						String.valueOf(msg.obj));
				break;
			}
		};
	};
	/** 报名操作回调 */
	private Handler siginUpHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// 报名
			case 0:
				ToastUtils.show(AppointmentDetails.this, "报名成功");
				// Becomes 3, so the next tap on the same button cancels the sign-up; the fragment
				// is told to update its own sign-up display.
				flag = 3;
				mBtnManage.setText("已报名");
				mBtnManage.setEnabled(true);
				mFragment.setSignStatus();
				break;

			// 取消报名
			case RESULT_SUCCEED_OTHER:
				ToastUtils.show(AppointmentDetails.this, "取消报名成功");
				// Back to 2, so the next tap signs up again.
				flag = 2;
				mBtnManage.setText("报名");
				mBtnManage.setEnabled(true);
				mFragment.setSignStatus();
				break;
			case -1:
				StringUtils.toast(AppointmentDetails.this,
						String.valueOf(msg.obj));
				break;

			}
		};
	};

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// 分享
		case R.id.ib__nav_share:
			System.out.println(""+activityId);
			myShare.shareAppointment(getApplicationContext(),
					NumberUtil.parseLong(appoInfo.getLogo()),
					appoInfo.getContent(), appoInfo.getTitle(),
					getString(R.string.app_name),
					"http://share.example:86/app/touch/touch_activityDetail.html?activeId="+activityId+"&isShare=true",
					"http://share.example:86/app/touch/touch_activityDetail.html?activeId="+activityId+"&isShare=true");
			break;
		// 收藏
		case R.id.ib__nav_collect:
			if (!isCollect) {
				mAppoBill.addFavourAppo(favourHandler, this, activityId);
			} else {
				mAppoBill.removeFavourAppo(favourHandler, this, activityId);
			}
			break;
		case R.id.btn_comment:
			// An empty name sends setHint to its else branch, so the input row opens and any reply
			// target set earlier is kept.
			setHint("", 0);
			break;
		case R.id.btn_sign_up:
			if (flag == 1) {
				intent = new Intent();
				intent.putExtra("activityId", activityId);
				intent.setClass(AppointmentDetails.this,
						AppointmentSignUpUsers.class);
				startActivity(intent);
			} else if (flag == 2) {
				mAppoBill.siginUpAppo(siginUpHandler, this, activityId);
			} else if (flag == 3) {
				mAppoBill.removeSiginUpAppo(siginUpHandler, this, activityId);
			}
			break;
		case R.id.btn_send:
			String text = mEtContent.getText().toString();
			// Text that is only whitespace is rejected, but the untrimmed text is what gets sent.
			if (!text.trim().equals("")) {
				mCommentBill.addCommentList(commentHandler, this, activityId,
						comtReUserId, text);
			} else {
				ToastUtils.show(this, "请输入评论内容");
			}
			break;
		}
	}

	/**
	 * Replaces the button row with the comment input. A reply target is set only when the name is
	 * non-empty and the id non-zero: ("abc", 42) sets the hint to 回复 abc: and comtReUserId to 42,
	 * and any other pair leaves both unchanged. commentUserName must not be null, because equals
	 * is called on it.
	 */
	public void setHint(String commentUserName, long comtReUserId) {
		if (!commentUserName.equals("") && comtReUserId != 0) {
			this.comtReUserId = comtReUserId;
			mEtContent.setHint("回复 " + commentUserName + ":");
			mLlButton.setVisibility(View.GONE);
			mLlInputContent.setVisibility(View.VISIBLE);
		} else {
			mLlButton.setVisibility(View.GONE);
			mLlInputContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 修改收藏收藏状态
	 */
	public void setFavourStates(boolean iscollect) {
		isCollect = iscollect;
		if (this.isCollect) {
			ib__nav_collect.setImageResource(R.drawable.nav_collect_pressed);
			isCollect = true;
		} else {
			ib__nav_collect.setImageResource(R.drawable.nav_collect);
			isCollect = false;
		}
	}

	/**
	 * Back first closes an open input row, restoring the button row, the default hint and a
	 * plain-comment target. It leaves the screen only when the button row is already showing.
	 */
	@Override
	public void onBackPressed() {
		if (mLlButton.getVisibility() == View.GONE) {
			mLlButton.setVisibility(View.VISIBLE);
			mLlInputContent.setVisibility(View.GONE);
			mEtContent.setHint("评论");
			comtReUserId = 0;
		} else {
			super.onBackPressed();
			finish();
		}
	}

	@Override
	protected void initView() {
		mBtnManage = (Button) findViewById(R.id.btn_sign_up);
		mBtnComment = (Button) findViewById(R.id.btn_comment);
		mLlButton = (LinearLayout) findViewById(R.id.ll_btn);
		mLlInputContent = (LinearLayout) findViewById(R.id.ll_input_content);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mEtContent = (EditText) findViewById(R.id.et_comment);

		ib__nav_collect = (ImageButton) findViewById(R.id.ib__nav_collect);
		ib__nav_share = (ImageButton) findViewById(R.id.ib__nav_share);

	}

	@Override
	protected void initFragment() {

	}

	@Override
	protected void addListeners() {
		mBtnManage.setOnClickListener(this);
		mBtnComment.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
		ib__nav_collect.setOnClickListener(this);
		ib__nav_share.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// getExtras must return a bundle, so the activity has to be started with the
		// EXTRA_APPOINFO extra.
		Bundle mBundle = getIntent().getExtras();
		appoInfo = (AppointmentInfo) mBundle.get(EXTRA_APPOINFO);
		if (appoInfo == null) {
			ToastUtils.show(getBaseContext(), "活动不存在");
			finish();
		} else {
			activityId = appoInfo.getId();
		}
		FragmentManager fragmentManager = getSupportFragmentManager();
		// A fragment kept across a recreation is reused as it is, so the argument bundle is built
		// only the first time.
		mFragment = (AppointmentCommentsFragment) fragmentManager.findFragmentById(R.id.fl_content);
		if (mFragment != null) {
			return;
		}
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_APPOINFO, appoInfo);
		mFragment = AppointmentCommentsFragment.newInstance();
		mFragment.setArguments(bundle);
		fragmentTransaction.add(R.id.fl_content, mFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Sets the sign-up button's label and its click mode (see flag). A disabled button gets grey
	 * text (R.color.fAAAAAA) and an enabled one white.
	 */
	public void setText(String name, int flag, boolean flag2) {
		this.flag = flag;
		mBtnManage.setText(name);
		mBtnManage.setEnabled(flag2);
		if (!flag2) {
			mBtnManage.setTextColor(getResources().getColor(R.color.fAAAAAA));
		} else {
			mBtnManage.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the comment fragment, which relies on initData having set mFragment.
		mFragment.onActivityResult(requestCode, resultCode, data);
	}
}

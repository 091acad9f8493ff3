/*
 * Shows another user's profile. It seeds a partial UserInfo from the intent extras and draws it at
 * once, then asks ConnectBill for the full record, passing the device location, and redraws when
 * the reply reaches the handler. The block, follow, chat and appointment-list buttons either start
 * other activities or send ConnectBill requests. Every reply comes back through the single
 * handler, which updates the buttons, userInfo's state flags and the relationship label. Views
 * must already be looked up when buildData runs, because initUserInfo writes to them.
 */
package com.misavan.jiebuy.ui.activitys.my.userinfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.ConnectBill;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.appointment.OtherAppoListActivity;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.jiebuy.ui.activitys.common.gridview.GridAdapter;
import com.misavan.jiebuy.ui.activitys.common.gridview.MyGridView;
import com.misavan.jiebuy.uitl.CimUtils;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.util.ArrayList;
import java.util.List;

public class OhterUserInfoActivity extends BaseActivity {

	/**
	 * getImgUrl replaces the {id} placeholder with a photo id.
	 */
	private static final String IMG_URL = "http://images.example/img/get.html?id={id}&format=_500x500";

	private MyGridView gridView;
	private GridAdapter gridViewAdapter;
	private ProgressDialog progressDialog;
	private TextView credit_text;
	private RatingBar level_ratingBar;
	private TextView chat_sex;
	private TextView chat_constellation;
	private TextView send_message_text;
	private TextView chat_distance;
	private TextView login_time;
	private TextView signature_all_text;
	private TextView attentionMeState_text;
	private TextView createTime_text;
	private TextView activityCount_text;
	private LinearLayout blocked;
	private TextView blocked_text;
	private LinearLayout send_message;
	private LinearLayout atten_TA;
	private TextView atten_TA_text;
	private View mRlAppoList;

	private ConnectBill connectBill = new ConnectBill();
	private CommonBill commonBill = new CommonBill();
	private UserInfo userInfo;
	private long id;
	private String userName;
	private long logo;
	/**
	 * Once buildData runs, x holds the latitude and y the longitude; both are -1 until then.
	 */
	private double x = -1;
	private double y = -1;
	/**
	 * When true, startChat finishes this screen instead of opening ChatActivity again.
	 */
	private boolean isStartChatActivity = false;
	/**
	 * Passed to XListeners.contactsUserFragmentListRefresh on every block or follow change; it is
	 * -1 when the extra is missing.
	 */
	private int queryType = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.other_userinfo);
	}

	@Override
	protected void init() {
		isShowTitle = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops queued messages so that no reply or gallery request is handled after the activity
		// is gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void buildConvertView() {
		gridView = ((MyGridView) findViewById(R.id.photo_grid_view));
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		chat_sex = (TextView) findViewById(R.id.chat_sex);
		chat_constellation = (TextView) findViewById(R.id.chat_constellation);
		chat_distance = (TextView) findViewById(R.id.chat_distance);
		login_time = (TextView) findViewById(R.id.login_time);
		credit_text = (TextView) findViewById(R.id.credit_text);
		level_ratingBar = (RatingBar) findViewById(R.id.level_ratingBar);
		signature_all_text = (TextView) findViewById(R.id.signature_all_text);
		attentionMeState_text = (TextView) findViewById(R.id.attentionMeState_text);
		createTime_text = (TextView) findViewById(R.id.createTime_text);
		activityCount_text = (TextView) findViewById(R.id.activityCount_text);
		blocked = (LinearLayout) findViewById(R.id.blocked);
		blocked_text = (TextView) findViewById(R.id.blocked_text);
		send_message = (LinearLayout) findViewById(R.id.send_message);
		atten_TA = (LinearLayout) findViewById(R.id.atten_TA);
		atten_TA_text = (TextView) findViewById(R.id.atten_TA_text);
		send_message_text = (TextView) findViewById(R.id.send_message_text);
		mRlAppoList = (RelativeLayout) findViewById(R.id.rl_appo_list);
		// The adapter's root list holds the photo ids that initPhoto fills and the item-click
		// listener reads.
		gridViewAdapter = new GridAdapter(getApplicationContext(), 1);
		gridView.setAdapter(gridViewAdapter);
	}

	@Override
	protected void buildListeners() {
		blocked.setOnClickListener(this);
		send_message.setOnClickListener(this);
		mRlAppoList.setOnClickListener(this);
		atten_TA.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				List<Long> listData = gridViewAdapter.getRoot();
				// A single -9998 entry is the placeholder initPhoto adds when the user has no
				// photos, so clicking it opens nothing.
				if(listData != null && listData.size() == 1) {
					long data = listData.get(0);
					if(data == -9998) {
						return;
					}
				}
				List<String> imgArray = new ArrayList<String>();
				for(int i=0; i<listData.size(); i++) {
					long data = listData.get(i);
					imgArray.add(getImgUrl(data + ""));
				}
				
				// The gallery is opened through the handler as what 1, carrying the clicked
				// position and one URL per photo id. For example, ids 5 and 9 give two URLs and a
				// currentIndex of 0 or 1.
				Message mes = new Message();
				mes.what = 1;
				Bundle bd = new Bundle();
				bd.putInt("currentIndex", position);
				bd.putStringArray("imgArray", imgArray.toArray(new String[imgArray.size()]));
				mes.setData(bd);
				handler.sendMessage(mes);
			}
		});
	}

	/**
	 * tag true goes through CimUtils.setIconsTo0, false through setIconsTo1. The result is
	 * stored back in userInfo and redraws the state label.
	 */
	private void setIconsTo(boolean tag, int type) {
		if(userInfo!=null){
			int allStates = userInfo.getAllStates();
			if (tag) {
				allStates = CimUtils.setIconsTo0(allStates, type);
			} else {
				allStates = CimUtils.setIconsTo1(allStates, type);
			}
			userInfo.setAllStates(allStates);
			setAllStatesStr(allStates);
		}
	}

	/**
	 * true shows the "屏蔽" action with send-message and follow enabled in white; false shows "取消屏蔽"
	 * and greys out and disables both. onClick reads this label back to choose the request, so the
	 * label must match the state.
	 */
	private void blockedChange(boolean tag) {
		Drawable drawable;
		if (tag) {
			blocked_text.setText("屏蔽");
			drawable = getResources().getDrawable(R.drawable.friends_block);
			send_message_text.setTextColor(getResources().getColor(R.color.white));
			atten_TA_text.setTextColor(getResources().getColor(R.color.white));
		} else {
			blocked_text.setText("取消屏蔽");
			drawable = getResources().getDrawable(
					R.drawable.friends_block_cancel);
			send_message_text.setTextColor(getResources().getColor(R.color.fAAAAAA));
			atten_TA_text.setTextColor(getResources().getColor(R.color.fAAAAAA));
		}
		send_message.setEnabled(tag);
		atten_TA.setEnabled(tag);
		// setCompoundDrawables draws nothing without bounds, so the drawable is first sized to its
		// minimum dimensions.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		blocked_text.setCompoundDrawables(drawable, null, null, null);
		XListeners.contactsUserFragmentListRefresh(queryType);
	}

	/**
	 * true shows the "关注" action and false shows "取消关注". onClick compares this text to choose
	 * between addcontacts and removecontacts.
	 */
	private void attenTaChange(boolean tag) {
		Drawable drawable;
		if (tag) {
			atten_TA_text.setText("关注");
			drawable = getResources()
					.getDrawable(R.drawable.friends_attention);
		} else {
			atten_TA_text.setText("取消关注");
			drawable = getResources().getDrawable(
					R.drawable.friends_attention_cancel);
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		atten_TA_text.setCompoundDrawables(drawable, null, null, null);
		XListeners.contactsUserFragmentListRefresh(queryType);
	}

	private void initPhoto(UserInfo userInfos) {
		List<Long> photoLists = userInfos.getPhotos();

		// Clearing first makes the second call, after the server reply, replace the seeded list
		// instead of appending to it.
		gridViewAdapter.getRoot().clear();
		for(int i=0; i<photoLists.size(); i++) {
			gridViewAdapter.getRoot().add(photoLists.get(i));
		}
		if(gridViewAdapter.getRoot().size() == 0) {
			// The -9998 placeholder keeps the grid non-empty, and the click listener ignores it.
			gridViewAdapter.getRoot().add(-9998l);
		}
		
		gridViewAdapter.notifyDataSetChanged();
		
	}
	
	private String getImgUrl(String imgId) {
		return IMG_URL.replace("{id}", imgId);
	}

	@Override
	protected void buildData() {
		this.id = getIntent().getLongExtra("id", -1);
		this.userName = getIntent().getStringExtra("userName");
		this.logo = getIntent().getLongExtra("logo", -1);
		this.isStartChatActivity = getIntent().getBooleanExtra("isStartChatActivity", false);
		this.queryType = getIntent().getIntExtra("queryType", -1);
		// This partial record lets the title and default labels show before the server answers.
		// Missing id or logo extras become -1.
		userInfo = new UserInfo();
		userInfo.setId(id);
		userInfo.setName(userName);
		userInfo.setLogo(logo);
		initUserInfo(userInfo);
		LocationInfo loc = commonBill.getLocationInfo(this
				.getApplicationContext().getApplicationContext());
		y = loc.getLongitude();
		x = loc.getLatitude();
		// The reply arrives as GET_USERINfO with a full UserInfo, which replaces this seeded one.
		connectBill.getContactsUserById(handler, getApplicationContext(), id, 1,
				x, y);
	}

	private void initUserInfo(UserInfo userInfo) {
		if (userInfo != null) {
			level_ratingBar.setRating(userInfo.getLevel());
			credit_text.setText(userInfo.getCredit() + "");
			String name = "";
			if (!StringUtils.isEmpty(userInfo.getName())) {
				name = userInfo.getName();
			} else {
				// Falls back to the numeric id when the name is empty, so the title is never
				// blank.
				name = String.valueOf(userInfo.getId());
			}

			tv_title.setText(name);
			// Only SEX_FEMALE gets the pink style. Any other value, null included, gets the
			// blue one.
			if (SEX_FEMALE.equals(userInfo.getSexCode())) {
				chat_sex.setBackgroundResource(R.drawable.gender_pink_rectangle_big);
				chat_sex.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.female_icons, 0, 0, 0);
			} else {
				chat_sex.setBackgroundResource(R.drawable.gender_bule_rectangle_big);
				chat_sex.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.male_icons, 0, 0, 0);
			}
			String signature = "";
			if (!StringUtils.isEmpty(userInfo.getSignature())) {
				signature = userInfo.getSignature();
			} else {
				signature = getResources().getString(
						R.string.text_default_sign);
			}
			signature_all_text.setText(signature);
			// 距離
			chat_distance.setText(CimUtils.diatance(userInfo.getDis()));
			// A date failure is printed and skipped, so the remaining fields still render.
			try {
				long birthDay = userInfo.getBirthday();
				// Age and constellation are set only for a positive birthday; otherwise those
				// labels keep their previous text.
				if (birthDay > 0) {
					chat_sex.setText(String.valueOf(DateUtil
							.getAge(birthDay)));
					chat_constellation.setText(DateUtil
							.getConstellation(birthDay));
				}
				login_time.setText(DateUtil.getLoginTimeStr(
						commonBill.getServerTimeDec(getApplicationContext()),
						userInfo.getLastLoginTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			//注册时间
			long createTime = userInfo.getCreateTime();
			if (createTime > 0) {
				createTime_text.setText(DateUtil.format(createTime,
						"yyyy-MM-dd"));
			}
			
			activityCount_text.setText("( " + userInfo.getActivityCount()+" )");
			// 判断状态
			int allStates = userInfo.getAllStates();
			setAllStatesStr(allStates);
			// Flag 2 set shows the unblock state and flag 3 set shows the unfollow button.
			if (CimUtils.isIcons(allStates, 2)) {
				blockedChange(false);
			} else {
				blockedChange(true);
			}
			if (CimUtils.isIcons(allStates, 3)) {
				attenTaChange(false);
			} else {
				attenTaChange(true);
			}
			// 相册
			initPhoto(userInfo);
		}
	}

	private void setAllStatesStr(int allStates) {
		// Checks run in order of precedence: flag 2 wins, then flag 0 means stranger, then flags 3
		// and 1 together give "好友", flag 3 alone gives "关注", and anything else is stranger. For
		// example, flags 1 and 3 set without 0 or 2 give "好友".
		String allStatesStr = "";
		if (CimUtils.isIcons(allStates, 2)) {
			allStatesStr = "屏蔽";
		} else if (CimUtils.isIcons(allStates, 0)) {
			allStatesStr = "陌生人";
		} else if (CimUtils.isIcons(allStates, 3)
				&& CimUtils.isIcons(allStates, 1)) {
			allStatesStr = "好友";
		} else if (CimUtils.isIcons(allStates, 3)) {
			allStatesStr = "关注";
		} else {
			allStatesStr = "陌生人";
		}
		attentionMeState_text.setText(allStatesStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			finish();
			break;
		case R.id.rl_appo_list:
			// Skipped only when id is 0; an id of -1 from a missing extra still opens the list.
			if(id != 0) {
				Intent intent2 = new Intent();
				intent2.putExtra(OtherAppoListActivity.EXTRA_USER_ID, id);
				intent2.setClass(this, OtherAppoListActivity.class);
				startActivity(intent2);
			}
			break;
		case R.id.send_message:
			startChat();
			break;
		case R.id.atten_TA:
			progressDialog = new ProgressDialog(this);
			// The button's current label decides the direction. The reply arrives as
			// RESULT_SUCCEED_OTHER or RESULT_SUCCEED_ANOTHER, or as -1 on failure.
			if ("关注".equals(atten_TA_text.getText())) {
				connectBill.addcontacts(handler, getApplicationContext(), id);
			} else {
				connectBill.removecontacts(handler,
						getApplicationContext(), id);
			}
			break;
		case R.id.blocked:
			progressDialog = new ProgressDialog(this);
			// Sends 1 when the label shows "屏蔽" and 0 otherwise. The reply comes back as what 0
			// with the resulting state in arg1.
			if ("屏蔽".equals(blocked_text.getText())) {
				connectBill.changeContactState(handler,
						getApplicationContext(), id, 1);
			} else {
				connectBill.changeContactState(handler,
						getApplicationContext(), id, 0);
			}
			break;
		}
	}

	public void startChat() {
		if (isStartChatActivity) {
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("id", id);
			intent.putExtra("userName", userName);
			intent.putExtra("logo", logo);
			intent.setClass(this, ChatActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * The null check and the reset let every reply call this even when no dialog exists; a second
	 * call does nothing.
	 */
	private void stopMyProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// what -1 carries the error text in obj.
			case -1:
				stopMyProgressDialog();
				StringUtils.toast(getApplicationContext(),
						String.valueOf(msg.obj));
				break;
			case 0:
				stopMyProgressDialog();
				// arg1 of 1 switches the button to the unblock state and updates flag 2 through
				// setIconsTo1; any other value restores the block state through setIconsTo0.
				int contactIsShield = Integer.valueOf(msg.arg1);
				if (contactIsShield == 1) {
					blockedChange(false);
					setIconsTo(false, 2);
				} else {
					blockedChange(true);
					setIconsTo(true, 2);
				}
				StringUtils.toast(getApplicationContext(),
						String.valueOf(msg.obj));
				break;
			// Returns the button to the follow action and clears flag 3 through setIconsTo0.
			case RESULT_SUCCEED_ANOTHER:
				stopMyProgressDialog();
				attenTaChange(true);
				setIconsTo(true, 3);
				StringUtils.toast(getApplicationContext(),
						String.valueOf(msg.obj));
				break;
			case GET_USERINfO:
				stopMyProgressDialog();
				// The server object replaces the seeded one entirely, and later flag changes apply
				// to it.
				userInfo = (UserInfo) msg.obj;
				initUserInfo(userInfo);
				break;
			// Switches the button to the unfollow action and sets flag 3 through setIconsTo1.
			case RESULT_SUCCEED_OTHER:
				stopMyProgressDialog();
				attenTaChange(false);
				setIconsTo(false, 3);
				StringUtils.toast(getApplicationContext(),
						String.valueOf(msg.obj));
				break;
			// what 1 is posted locally by the grid click listener, not by ConnectBill, so no
			// progress dialog is dismissed here.
			case 1:
				Bundle datas = msg.getData();
				Intent intent = new Intent();
				intent.putExtra("imgArray", datas.getStringArray("imgArray"));
				intent.putExtra("currentIndex", datas.getInt("currentIndex"));
				intent.setClass(OhterUserInfoActivity.this, GalleryUrlActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

}

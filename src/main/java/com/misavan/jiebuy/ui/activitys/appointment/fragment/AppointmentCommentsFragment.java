/*
 * Shows one appointment as a detail header on top of a paged list of its comments, and handles the
 * header's actions. The appointment from the arguments supplies only the id; init and later
 * refreshes ask AppointmentBill for fresh details, and the shared handler's case 0 stores the
 * result in appoInfo and redraws the header through initView. Comment pages are requested through
 * the inherited pagingHandler, and each finished load triggers another details request so the
 * header and counts stay current. Comment deletion, reply selection and profile taps from the
 * adapter all come back through the same handler, while reports use a separate reportHandler.
 */
package com.misavan.jiebuy.ui.activitys.appointment.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.misavan.jiebuy.bl.bill.AppointmentBill;
import com.misavan.jiebuy.bl.bill.CommentBill;
import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.CommentInfo;
import com.misavan.jiebuy.bl.vo.LocationInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentDetails;
import com.misavan.jiebuy.ui.activitys.appointment.AppointmentModify;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.common.tree.CustomListView;
import com.misavan.jiebuy.ui.activitys.common.view.RoundImageView;
import com.misavan.jiebuy.ui.activitys.my.userinfo.MyUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.OhterUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.adapter.appointment.AppointmentTypeAdapter;
import com.misavan.jiebuy.ui.adapter.appointment.CommentsAdapter;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.DateUtil;
import com.misavan.jiebuy.uitl.ImageUtils;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

/**
 * 活动的评论List
 * 
 */
public class AppointmentCommentsFragment extends ListFragment<CommentInfo> {
	/**
	 * Inflated once and reused across view recreations; onCreateView detaches it from any previous
	 * parent before returning it.
	 */
	private View rootView;
	/**
	 * Extra key under which AppointmentModify is read back in onActivityResult for the edited
	 * appointment.
	 */
	public static final String RESULT_APPOINFO = "result_appoInfo";
	/**
	 * Starts as the argument copy and is replaced by each details response, so clicks read the
	 * latest server data.
	 */
	private AppointmentInfo appoInfo ;

	private View headView;
	private Dialog mDialog;
	private RelativeLayout mRlContent;
	private TextView mTvDialogTitle;
	private View mViewLine;
	private ListView mListType;
	private AppointmentTypeAdapter mAdapter;
	private View mDialogView;
	private FrameLayout fra_container;
	// 评论
	private CommentBill mCommentBill = new CommentBill();// 评论业务类
	private  ProgressDialog progressDialog ;
	// 获取定位信息
	private CommonBill commonBill = new CommonBill();
	/**
	 * Longitude from the location lookup in init, passed as the last coordinate of every details
	 * request.
	 */
	private double y = 0;
	/**
	 * Latitude from the same lookup, passed before y in every details request.
	 */
	private double x = 0;

	// 缓存
	private CacheManager manager = new CacheManager();
	/**
	 * Request code for the edit screen; onActivityResult only applies results that carry this
	 * code.
	 */
	int REQUEST_CODE_MODIFY = 1;
	private AppointmentBill appointmentBill;

	// 信息类型标志
	private int STATUS_PUBLISH = 0x20;
	private int STATUS_FAVOUR = 0x10;
	private int STATUS_SIGN_UP = 0x4;
	private int STATUS_EXPIRE = 0x1;

	private TextView tvCommentsNum;

	private long activityId;
	private String logo;

	private CacheManager cacheManager;
	private TextView tvTypeName;
	// 活动详情页面
	private AppointmentBill mAppoBill = new AppointmentBill();
	private String userName;
	/**
	 * Labels and numbers handed to the report dialog's adapter; the report request itself sends
	 * the row position plus one and the label, not these numbers.
	 */
	private Object[][] typeName = { { "酒托/饭托", 4001 }, { "骚扰", 4002 }, { "色情", 4003 }, { "广告", 4002 }, { "虚假信息", 4002 } };

	/**
	 * User id of the appointment's publisher, set in initView; it is 0 until the first details
	 * response arrives.
	 */
	private long id;


	/**
	 * Comment total given to the adapter when created and updated by serializableToCount.
	 */
	private int commentCount;

 
 

 
 



	private CommentsAdapter commentsAdapter;


	/**
	 * list 发布人头像，昵称，年龄，星座
	 */
	public RoundImageView ivAvatar;
	public TextView tvNickname;
	public TextView tvAge;
	public TextView tvConstellation;

	/**
	 * 活动title 店名 地址 活动对象 发布时间 发布内容
	 */
	public TextView tvTitle;

	public TextView tvShopName;
	public TextView tvAddress;
	private TextView tvSexNumber;
	public TextView tvCreateTime;
	public TextView tvContent;

	/**
	 * 信用分，评论数，围观数，距离
	 */
	public TextView tvCreditNum;

	public TextView tvDistance;
	public TextView tvType;
	public TextView tvVisitor;
	public TextView tvSignUp;
	public TextView tvComments;

	/**
	 * shop详情，聊天
	 */
	public Button mBtnShopDetails;
	public Button mBtnChat;
	public Button mBtnReport;
	/**
	 * 编辑按钮
	 */
	public Button mBtnEdit;

	/**
	 * 评论输入内容
	 */

	public View mLlButton;
	public View mLlInputContent;
	private int joinCountNum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A View can have only one parent, so the cached root must be removed from its old
		// container before it is returned again.
		if (rootView == null) {
			rootView = super.onCreateView(R.layout.appointment_list, inflater, container, savedInstanceState);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	protected void init() {
		super.init();
	    // Only the id is taken here; the rest of the header is filled from the server response,
	    // not from this argument.
	    appoInfo = (AppointmentInfo) getArguments().getSerializable(AppointmentDetails.EXTRA_APPOINFO);
		if (appoInfo != null) {
			activityId = appoInfo.getId();
		}
		// 获取定位信息
		LocationInfo loc = commonBill.getLocationInfo(getApplicationContext());
		// Coordinates are read once; later refreshes reuse them even if the device has moved.
		y = loc.getLongitude();
		x = loc.getLatitude();
		// 获取活动详情
		mAppoBill.getAppoDetails(handler, getApplicationContext(), activityId, x, y);
		appointmentBill = new AppointmentBill();
	}

	/**
	 * 长按评论item删除
	 */
	@Override
	protected void getOnItemLongClickListener(Object treeNode) {
		// Only comments whose author id matches the cached current user get the delete dialog;
		// long presses on other comments do nothing.
		if (treeNode != null) {
			// 只能长按删除自己的评论
			CommentInfo commentInfo = (CommentInfo) treeNode;
			if (commentInfo.getaComtUserId() == manager.getUserInfo().getId()) {
				showDialog(commentInfo.getaComtId());
			}
		}
	}

	public void showDialog(final long commentId) {

		final CustomAlertDialog ad = new CustomAlertDialog(getFragmentActivity());
		ad.setMessage(R.string.text_delete_comment);// 设定信息内容
		// Both buttons are attached with setNegativeButton and told apart only by the view id they
		// bind to.
		ad.setNegativeButton(R.id.submit_butt, getString(R.string.query), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Created before the request. The handler dismisses it on delete success
				// (RESULT_SUCCEED_ANOTHER) or failure (-1).
				progressDialog = new ProgressDialog(getFragmentActivity(), "正在删除");
				// 删除评论和回复网络请求
				delComment(commentId);
				ad.dismiss();
			}
		}, 0);
		ad.setNegativeButton(R.id.cancel_butt, getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		}, 0);
	}

	/**
	 * 删除评论
	 * 
	 * @param commentId
	 */
	private void delComment(long commentId) {
		// Success comes back on handler as RESULT_SUCCEED_ANOTHER and failure as -1; both close
		// the progress dialog.
		mCommentBill.deleteComment(handler, getFragmentActivity(), commentId);
	}

	public static AppointmentCommentsFragment newInstance() {
		AppointmentCommentsFragment fragment = new AppointmentCommentsFragment();
		return fragment;
	}

	/**
	 * 监听器
	 */
	@Override
	public void onClick(View arg0) {

		// Every case relies on views and ids set up by initHeaderView and initView, so the buttons
		// act on the last loaded appointment.
		switch (arg0.getId()) {
		case R.id.iv_avatar:
			// 其他用户头像
			entryUserInfo();
			break;
		case R.id.tv_nickname:
			// 昵称
			entryUserInfo();
			break;
		case R.id.mBtn_chat:
			// 聊天
			Intent intent1 = new Intent();
			// id, userName and logo are the publisher's values from initView, so chatting targets
			// the appointment's author.
			intent1.putExtra("id", id);
			intent1.putExtra("userName", userName);
			intent1.putExtra("logo", logo);
			StartActivityUtils.startActivity(getFragmentActivity(), ChatActivity.class, intent1);
			break;
		case R.id.btn_shop_details:
			// 商店详情
			ShopInfo shopInfo = new ShopInfo();
			shopInfo.setShopName(appoInfo.getShopName());
			shopInfo.setId(appoInfo.getShopId());
			Intent intent = new Intent();
			intent.putExtra("shopInfo", shopInfo);
			StartActivityUtils.startActivity(getFragmentActivity(), ShopFragmentActivity.class, intent);
			break;
		case R.id.btn_edit_appo:
			// 编辑活动详情
			Intent intent2 = new Intent();
			// The edit screen receives the id explicitly because appoInfo may have come from the
			// details response.
			appoInfo.setActivityId(activityId);
			intent2.putExtra("appoInfo", appoInfo);
			startActivityForResult(AppointmentModify.class, intent2, REQUEST_CODE_MODIFY);
			break;
		case R.id.mBtn_report:
			// 举报
			showReportDialog();

			break;
		default:
			break;
		}

	}

	/**
	 * 进入用户详情
	 */
	private void entryUserInfo() {
		// 判断本人与其它用户的区别
		Intent intent = new Intent();
		// Relies on cacheManager created in buildConvertData; tapping your own avatar opens your
		// profile instead of another user's.
		if (cacheManager.getUserInfo(getFragmentActivity()).getId() == id) {
			intent.setClass(getFragmentActivity(), MyUserInfoActivity.class);
		} else {
			intent.putExtra("id", id);
			intent.putExtra("userName", userName);
			intent.putExtra("logo", logo);
			intent.setClass(getFragmentActivity(), OhterUserInfoActivity.class);
		}
		startActivity(intent);
	}

	private void showReportDialog() {
		// The dialog view, list and adapter are rebuilt on every call, so each report starts from
		// a fresh dialog.
		mDialogView = getFragmentActivity().getLayoutInflater().inflate(R.layout.dialog_appo_type, null);
		mListType = (ListView) mDialogView.findViewById(R.id.list_view);
		mTvDialogTitle = (TextView) mDialogView.findViewById(R.id.tv_title);
		mViewLine = mDialogView.findViewById(R.id.view_line);
		mTvDialogTitle.setVisibility(View.VISIBLE);
		mViewLine.setVisibility(View.VISIBLE);
		mAdapter = new AppointmentTypeAdapter(getFragmentActivity(), typeName);
		mListType.setAdapter(mAdapter);
		mListType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The row position picks the report: the code sent is position plus one and the
				// label matches the row text.
				switch (arg2) {

				case 0:
					appointmentBill.reportAppointment(reportHandler, getApplicationContext(), 1, "酒托/饭托", activityId);
					break;
				case 1:
					appointmentBill.reportAppointment(reportHandler, getApplicationContext(), 2, "骚扰", activityId);
					break;
				case 2:
					appointmentBill.reportAppointment(reportHandler, getApplicationContext(), 3, "色情", activityId);
					break;
				case 3:
					appointmentBill.reportAppointment(reportHandler, getApplicationContext(), 4, "广告", activityId);
					break;
				case 4:
					appointmentBill.reportAppointment(reportHandler, getApplicationContext(), 5, "虚假信息", activityId);
					break;
				default:
					break;
				}
			}
		});
		mDialog = new Dialog(getFragmentActivity(), R.style.CustomDialog);
		mDialog.setContentView(mDialogView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}

	
	@Override
	protected void getOnItemClickListener(Object object) {
		
	}

	/**
	 * Reports answer here rather than on handler: -1 shows the server message and 0 confirms; both
	 * close the report dialog.
	 */
	private Handler reportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(getApplicationContext(), String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
				break;
			case 0:
				Toast.makeText(getApplicationContext(), "举报成功", Toast.LENGTH_SHORT).show();
				mDialog.dismiss();
				break;
			}
		};
	};

	@Override
	protected HolderAdapter<CommentInfo> registerAdapter() {
		// The adapter gets the shared handler so reply taps and avatar taps inside rows reach the
		// RESULT_SUCCEED_OTHER and GET_USERINfO cases.
		commentsAdapter = new CommentsAdapter(getFragmentActivity(), handler, commentCount);
		return commentsAdapter;
	}

	/**
	 * 刷新活动详情和评论数据
	 */
	public void refresh() {
		// The header is refreshed even when the list is not yet set up; comments are reloaded only
		// once the adapter exists.
		mAppoBill.getAppoDetails(handler, getApplicationContext(), activityId, x, y);
		if (commentsAdapter != null) {
			getListData();
			commentsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void serializableToCount(int bo) {
		//在主页面增加时的显示评论总数
		if (bo != 0) {
			commentCount = bo;
			commentsAdapter.setCommentCount(commentCount);
			commentsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void getListData() {
		// The start passed is one less than getStart(); results go to the base class's
		// pagingHandler rather than this fragment's handler.
		mCommentBill.getCommentList(pagingHandler, getApplicationContext(), activityId, getStart() - 1, getEnd());
	}

	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);
		// 隐藏前景遮罩
		fra_container = (FrameLayout) view.findViewById(R.id.fra_container);
		// The container's foreground drawable stays in place but is made fully transparent.
		fra_container.getForeground().setAlpha(0);
	}

	/**
	 * 加载头部数据
	 * 
	 */
	@Override
	public void addListHeaderView(CustomListView listView) {
		// The header is inflated without a parent and added before any data, so its fields exist
		// when the first details response arrives.
		headView = ((LayoutInflater) getFragmentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.item_activity_details, null);
		listView.addHeaderView(headView);
		// 初始化头部
		initHeaderView(headView);
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		// This CacheManager is the one entryUserInfo uses; the PAGE_GET_LIST message starts the
		// first comment page load.
		cacheManager = new CacheManager();
		pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
	}

	/**
	 * 初始化界面 头部
	 */
	private void initHeaderView(View appointmentInfo) {
		ivAvatar = (RoundImageView) appointmentInfo.findViewById(R.id.iv_avatar);
		tvNickname = (TextView) appointmentInfo.findViewById(R.id.tv_nickname);
		tvAge = (TextView) appointmentInfo.findViewById(R.id.tv_age);
		tvConstellation = (TextView) appointmentInfo.findViewById(R.id.tv_constellation);
		tvTitle = (TextView) appointmentInfo.findViewById(R.id.tv_activity_title);
		// 设置多行
		tvTitle.setSingleLine(false);
		tvShopName = (TextView) appointmentInfo.findViewById(R.id.tv_shop_name);
		tvAddress = (TextView) appointmentInfo.findViewById(R.id.tv_address);
		tvSexNumber = (TextView) appointmentInfo.findViewById(R.id.tv_sexnumber);
		tvCreateTime = (TextView) appointmentInfo.findViewById(R.id.tv_date);
		tvContent = (TextView) appointmentInfo.findViewById(R.id.tv_content);
		tvCreditNum = (TextView) appointmentInfo.findViewById(R.id.tv_credit_num);
		tvDistance = (TextView) appointmentInfo.findViewById(R.id.tv_distance);
		tvType = (TextView) appointmentInfo.findViewById(R.id.tv_type);
		tvVisitor = (TextView) appointmentInfo.findViewById(R.id.tv_visitor);
		tvSignUp = (TextView) appointmentInfo.findViewById(R.id.tv_sign_up);
		tvTypeName = (TextView) appointmentInfo.findViewById(R.id.tv_type_desc);
		tvComments = (TextView) appointmentInfo.findViewById(R.id.tv_comments);
		tvCommentsNum = (TextView) appointmentInfo.findViewById(R.id.tv_comments_num);
		// bottom -shop chat
		mBtnShopDetails = (Button) appointmentInfo.findViewById(R.id.btn_shop_details);
		mBtnChat = (Button) appointmentInfo.findViewById(R.id.mBtn_chat);
		// 编辑
		mBtnEdit = (Button) appointmentInfo.findViewById(R.id.btn_edit_appo);

		// 举报
		mBtnReport = (Button) appointmentInfo.findViewById(R.id.mBtn_report);
		// 活动内容layout
		mRlContent = (RelativeLayout) appointmentInfo.findViewById(R.id.rl_content);
		// 显示活动内容
		mRlContent.setVisibility(View.VISIBLE);
		// 活动内容多行显示
		tvContent.setSingleLine(false);

		// All header clicks route to this fragment's onClick, which dispatches on the view id.
		mBtnReport.setOnClickListener(this);
		mBtnEdit.setOnClickListener(this);
		mBtnChat.setOnClickListener(this);
		mBtnShopDetails.setOnClickListener(this);
		tvNickname.setOnClickListener(this);
		ivAvatar.setOnClickListener(this);
	}

	@Override
	protected void buildListeners() {
		super.buildListeners();
	}

	/**
	 * 停止等待提示框
	 */
	private void stopMyProgressDialog() {
		// Clears the reference after dismissing so a second failure or success message does
		// nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

 
	 
	private void initView(AppointmentInfo appoInfo) {
			// An empty or missing title is treated as "appointment not found": nothing in the
			// header changes and only a toast is shown.
			if(appoInfo.getTitle()!=null&&!appoInfo.getTitle().equals("")){
				
	 
			//判断是否为本人发布
			id = appoInfo.getUserId();
			logo = appoInfo.getLogo();
			// The publisher sees the edit button but not chat or report; other users see chat and
			// report but not edit.
			if (manager.getUserInfo(getFragmentActivity()).getId() == id) {
				mBtnChat.setVisibility(View.GONE);
				mBtnReport.setVisibility(View.GONE);
			} else {
				mBtnEdit.setVisibility(View.GONE);

			}
	 
			// 设置头像
			if (logo == null || "0".equals(logo)) {
				ivAvatar.setImageResource(R.drawable.head_portrait_);
			} else {
				ImageUtils.displayImage(ImageUtils.getImgUrl(logo), ivAvatar);
			}
			// 设置星座
			if (appoInfo.getConsName() != null && !appoInfo.getConsName().equals("")) {
				tvConstellation.setText(appoInfo.getConsName());
			} else {
				tvConstellation.setText("未知");
			}
			// 设置昵称
			if (appoInfo.getNikeName() == null || appoInfo.getNikeName().equals("")) {
				// Without a nickname the publisher's numeric id is shown and also used as the chat
				// and profile name.
				userName = String.valueOf(id);
			} else {
				userName = appoInfo.getNikeName();
			}
			tvNickname.setText(userName);
	 
			// 设置报名数
			joinCountNum = appoInfo.getJoinCount();
			tvSignUp.setText(String.valueOf(joinCountNum));
			// 设置性别图标
			if(appoInfo.getSexCode()!=null&&appoInfo.getSexCode().equals(SEX_MALE)){
				setDrawableLeft(R.drawable.male_icons, tvAge);
				tvAge.setBackgroundResource(R.drawable.gender_bule_rectangle_big);
			}else{
				setDrawableLeft(R.drawable.female_icons, tvAge);
				tvAge.setBackgroundResource(R.drawable.gender_pink_rectangle_big);
			}
			
			tvAge.setText(String.valueOf(appoInfo.getAge()));
			// 设置活动标题
			tvTitle.setText(appoInfo.getTitle());
			// 距离 除以1000 单位km
			if (appoInfo.getDis() >= 1000) {
				tvDistance.setText(appoInfo.getDis() / 1000 + "km");
			} else {
				tvDistance.setText(appoInfo.getDis() + "m");
			}
			// 店名
			tvShopName.setText(appoInfo.getShopName());
			// 活动主题内容
			tvContent.setText(appoInfo.getContent());
			// 地址
			tvAddress.setText(appoInfo.getAddress());
			tvComments.setText(String.valueOf(appoInfo.getReplyCount()));
			// 活动对象 6001 男 6002 女 其他不限
			if (appoInfo.getObjType() == 6001) {
				tvSexNumber.setText("活动对象:男");
			} else if (appoInfo.getObjType() == 6002) {
				tvSexNumber.setText("活动对象:女");
			} else {
				tvSexNumber.setText("活动对象:不限");
			}
	
			tvCreateTime.setText(DateUtil.format(appoInfo.getStartDatetime(), "yyyy-MM-dd HH:mm"));
			// 设置信用分
			tvCreditNum.setText(String.valueOf(appoInfo.getCreditCount()));
			tvVisitor.setText(String.valueOf(appoInfo.getSeeCount()));
			// 设置邀约类型
			tvType.setText(appoInfo.getInviteStyleName());
			tvTypeName.setText(appoInfo.getTypeName());
			// 评论text总数
			tvCommentsNum.setText("共" + appoInfo.getReplyCount() + "条评论");
			int allStates = appoInfo.getAllStates();
			// Published by the current user: expired hides editing and disables the activity's
			// action button, otherwise it offers management.
			if (isType(allStates, STATUS_PUBLISH)) {
				if (isType(allStates, STATUS_EXPIRE)) {
					mBtnEdit.setVisibility(View.GONE);
					((AppointmentDetails) getFragmentActivity()).setText("已过期", 1, false);
				} else {
					((AppointmentDetails) getFragmentActivity()).setText("活动管理", 1, true);
	
				}
			} else {
				// Not the publisher: the sign-up bit chooses between the signed-up and sign-up
				// states, and the expire check runs afterwards so "closed" overrides either label.
				if (isType(allStates, STATUS_SIGN_UP)) {
					((AppointmentDetails) getFragmentActivity()).setText("已报名", 3, true);
					setSignSuccess();
				} else {
					((AppointmentDetails) getFragmentActivity()).setText("报名", 2, true);
					setSignCancel();
				}
				if (isType(allStates, STATUS_EXPIRE)) {
					((AppointmentDetails) getFragmentActivity()).setText("约会已关闭", 4, false);
				}
			}
			// The favourite state is set on every response, so a cleared bit also clears the
			// activity's favourite display.
			if (isType(allStates, STATUS_FAVOUR)) {
				((AppointmentDetails) getFragmentActivity()).setFavourStates(true);
			} else {
				((AppointmentDetails) getFragmentActivity()).setFavourStates(false);
			}
		
			}else{
				// 未查询到活动信息
				ToastUtils.show(getApplicationContext(), "没有找到活动信息");
			}
		}

	public void setSignCancel() {
		// Both sign states redraw the icon and colour and re-show joinCountNum from the last
		// details response.
		setDrawableLeft(R.drawable.friends_p_icons_before, tvSignUp);
		tvSignUp.setTextColor(getAcitvityResources().getColor(R.color.fAAAAAA));
		tvSignUp.setText(String.valueOf(joinCountNum));
	}

	public void setSignSuccess() {
		setDrawableLeft(R.drawable.friends_p_icons_pressed, tvSignUp);
		tvSignUp.setText(String.valueOf(joinCountNum));
		tvSignUp.setTextColor(getAcitvityResources().getColor(R.color.blue_0e9));
	}

	// 通知报名状态
	public void setSignStatus() {
		// Sign-up changes are not drawn here; the refreshed details go through handler case 0,
		// which picks setSignSuccess or setSignCancel.
		mAppoBill.getAppoDetails(handler, getApplicationContext(), activityId, x, y);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_MODIFY && resultCode == Activity.RESULT_OK) {
			if (data != null) {

				AppointmentInfo resultInfo = (AppointmentInfo) data.getSerializableExtra(RESULT_APPOINFO);
				// The returned credit count is added to the current one rather than replacing it,
				// e.g. 10 plus 5 shows 15.
				appoInfo.setCreditCount(appoInfo.getCreditCount()+resultInfo.getCreditCount());
				tvTitle.setText(resultInfo.getTitle());
				tvContent.setText(resultInfo.getContent());
				tvCreditNum.setText(String.valueOf(appoInfo.getCreditCount()));
			}
		}
	}

	/**
	 * 设置textview的Drawableleft
	 * 
	 * @param resourse
	 * @param view
	 */

	private void setDrawableLeft(int resourse, TextView view) {
		// Skipped when the fragment is detached, since the drawable comes from the activity's
		// resources.
		if (getFragmentActivity() != null) {
			Drawable drawable = getAcitvityResources().getDrawable(resourse);
			// setCompoundDrawables draws nothing useful without bounds, so the intrinsic minimum
			// size is applied first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			view.setCompoundDrawables(drawable, null, null, null);
		}
	}

	/**
	 * 判断状态位是否包含指定类型
	 * 
	 * @param icons
	 * @param type
	 */
	private boolean isType(int icons, int type) {
		boolean status = false;
		// True only when every bit of type is set in icons, e.g. 0x21 contains 0x20 and 0x1 but
		// not 0x4.
		if ((icons & type) == type) {
			status = true;
		}
		return status;
	}

	/**
	 * 加载活动详情信息
	 */
	@Override
	public void loadListFinish() {
		// Each completed list load also refreshes the header, keeping its counters in step with
		// the comment page.
		mAppoBill.getAppoDetails(handler, getApplicationContext(), activityId, x, y);
	}

 
	// handler返回msg处理事件
	private Handler handler = new Handler() {
		// Id of the user being replied to, kept from the last reply tap and passed to the
		// activity's input hint.
		private long comtReUserId;

 

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			
			case 0:
				AppointmentInfo appoInfo1 = (AppointmentInfo) msg.obj;
				// The fresh response replaces the field so later clicks and edits use current
				// data.
				appoInfo= appoInfo1;
				initView(appoInfo1);
				break;

			case RESULT_SUCCEED_OTHER:
				// 当点击评论回复 提取出其用户id
				Bundle bundle = msg.getData();
				// The adapter packs the reply target's id, name and row position; the list then
				// scrolls that row into view.
				comtReUserId = bundle.getLong("comtReplyUserId");
				int position = bundle.getInt("position");
				String commentUserName = bundle.getString("commentUserName");
				((AppointmentDetails) getFragmentActivity()).setHint(commentUserName, comtReUserId);
				getmListView().setSelection(position);
				break;

			 

		case -1:
				 // Shared failure path for details, comments and deletes: any open progress dialog
				 // is closed and the server message shown.
				 stopMyProgressDialog();
				// 请求失败提示
				StringUtils.toast(getFragmentActivity(), String.valueOf(msg.obj));
				break;
			case GET_USERINfO:
				Bundle data = msg.getData();
				Intent intent = new Intent();
				// 获取当前评论者（回复者）的id和userName
				long userId = data.getLong("userId");

				// Uses the no-argument cache lookup; a match opens the current user's own profile
				// instead of another user's.
				if (manager.getUserInfo().getId() == userId) {
					StartActivityUtils.startActivity(getFragmentActivity(), MyUserInfoActivity.class);
				} else {
					intent.putExtra("isStartChatActivity", false);
					intent.putExtra("id", data.getLong("userId"));
					intent.putExtra("userName", data.getString("userName"));
					intent.setClass(getFragmentActivity(), OhterUserInfoActivity.class);
					startActivity(intent);
				}

				break;

			case RESULT_SUCCEED_ANOTHER:
				stopMyProgressDialog();
				// A successful delete reloads the comment page through the paging handler so the
				// removed comment disappears.
				pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
				ToastUtils.show(getFragmentActivity(), "删除评论成功！");

				break;

			default:
				break;
			}

		}
	};

 

}

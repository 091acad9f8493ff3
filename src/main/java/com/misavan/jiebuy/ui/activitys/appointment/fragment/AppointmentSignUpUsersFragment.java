/*
 * Lists the users who signed up for one activity, named by the activityId given to newInstance,
 * and lets the viewer open a profile, start a chat, or toggle whether a user is selected for the
 * activity. Paging goes through the base list fragment: buildConvertData posts PAGE_GET_LIST, and
 * getListData asks AppointmentBill for the page. Select and unselect requests report to this
 * fragment's own handler. That handler reloads the list with PAGE_GET_LIST_NOPROSS and dismisses
 * the progress dialog created by the accept button.
 */
package com.misavan.jiebuy.ui.activitys.appointment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.misavan.jiebuy.bl.bill.AppointmentBill;
import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.chat.ChatActivity;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.my.userinfo.MyUserInfoActivity;
import com.misavan.jiebuy.ui.activitys.my.userinfo.OhterUserInfoActivity;
import com.misavan.jiebuy.ui.adapter.appointment.AppointmentSingnAdapter;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

public class AppointmentSignUpUsersFragment extends ListFragment<AppointmentInfo> {
	private FrameLayout fra_container;
	private AppointmentBill mAppoBill = new AppointmentBill();
	private ProgressDialog progressDialog;
	private AppointmentSingnAdapter signUpUserAdapter;
	private CacheManager manager = new CacheManager();
	private long activityId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
	        // The fragment must be built by newInstance so that its arguments bundle carries
	        // activityId. The id is read before super.onCreateView runs, and both getListData and
	        // the accept button handler depend on it.
	        activityId = getArguments().getLong("activityId");
		return super.onCreateView(R.layout.appointment_list, inflater, container,
		                savedInstanceState);
	}

	public static AppointmentSignUpUsersFragment newInstance(long activityId) {
		AppointmentSignUpUsersFragment fragment = new AppointmentSignUpUsersFragment();
                Bundle bundle = new Bundle();
                bundle.putLong("activityId", activityId);
                fragment.setArguments(bundle);
                return fragment;
	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	protected void getOnItemClickListener(Object object) {
		AppointmentInfo visitorInfo = (AppointmentInfo) object;
		// A row is matched to the viewer by comparing the cached user's id with the row's user id;
		// a match opens the own-profile screen. Any other row opens the other-user profile with
		// id, display name, logo and isStartChatActivity set to false.
		if (manager.getUserInfo().getId() == visitorInfo.getUserId()) {
			StartActivityUtils.startActivity(getFragmentActivity(), MyUserInfoActivity.class);
		} else {
			Intent intent = new Intent();
			intent.putExtra("id", visitorInfo.getUserId());
			// A null or empty name falls back to the user id as text.
			if (visitorInfo.getUserName() == null || visitorInfo.getUserName().equals("")) {
				intent.putExtra("userName", String.valueOf(visitorInfo.getUserId()));
			} else {
				intent.putExtra("userName", visitorInfo.getUserName());
			}
			intent.putExtra("logo", visitorInfo.getUserLogoId());
			intent.putExtra("isStartChatActivity", false);
			StartActivityUtils.startActivity(getFragmentActivity(), OhterUserInfoActivity.class, intent);
		}
	}

	@Override
	protected void getOnItemLongClickListener(Object treeNode) {

	}

	@Override
	protected HolderAdapter<AppointmentInfo> registerAdapter() {
		// The adapter gets activityId and a listener for its chat and accept buttons, and is also
		// kept in signUpUserAdapter.
		signUpUserAdapter = new AppointmentSingnAdapter(getFragmentActivity(), activityId, new AppointmentSingnAdapter.RevOnClickListener() {

			@Override
			public void chatBtnClick(View v, AppointmentSingnAdapter.ViewHolder viewHolder, int position,
			                AppointmentInfo t) {
				Intent intent = new Intent();
				intent.putExtra("id", t.getUserId());
				// A row click falls back to the user id when the name is missing, but the chat
				// button falls back to the login id when the name is null or empty.
				if (t.getUserName() != null && !t.getUserName().equals("")) {
					intent.putExtra("userName", t.getUserName());
				} else {
					intent.putExtra("userName", t.getLoginId());
				}
				intent.putExtra("logo", t.getUserLogoId());
				startActivity(ChatActivity.class, intent);
			}

			@Override
			public void acceptBtnOnClick(View v, AppointmentSingnAdapter.ViewHolder holder, int position,
			                AppointmentInfo t) {
				// The dialog is kept in the field so the handler can dismiss it when the select or
				// unselect result arrives.
				progressDialog = new ProgressDialog(getFragmentActivity());
				if (activityId != 0) {
				    // A flag of 1 means the user is already selected, so the button unselects; any
				    // other value selects. When activityId is 0, no request is sent.
				    if ((t.getJoinUserIsSelected()==1)) {
                                        mAppoBill.unselectedJoinUser(handler,getFragmentActivity(), activityId, t.getUserId());
                                    } else {
                                        mAppoBill.selectedJoinUser(handler,getFragmentActivity(), activityId, t.getUserId());
                                    }
				}
			}
		});
		return signUpUserAdapter;
	}

	/*
	 * get data
	 */
	@Override
	protected void getListData() {
		// An activityId of 0 makes no page request at all.
		if (activityId != 0) {
			mAppoBill.getSignUpUserList(pagingHandler, getFragmentActivity(), getStart() - 1, getEnd(), activityId);
		}
	}

	/**
	 * Receives select/unselect results: RESULT_SUCCEED_OTHER and 0 both reload the list and close
	 * the dialog, and -1 shows msg.obj as a toast.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_SUCCEED_OTHER:
				pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
				stopMyProgressDialog();
				break;

			case -1:
				stopMyProgressDialog();
				StringUtils.toast(getFragmentActivity(), String.valueOf(msg.obj));
				break;
			case 0:
				pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
			    stopMyProgressDialog();
				break;
			}
		}

	};

	private void stopMyProgressDialog() {
		// After dismissing, the field is cleared, so a second result message finds null and does
		// nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);
		fra_container = (FrameLayout) view.findViewById(R.id.fra_container);
		fra_container.getForeground().setAlpha(0); // 0~255
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		// Posting PAGE_GET_LIST starts the first page load once the base class has prepared its
		// data.
		pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
	}

}

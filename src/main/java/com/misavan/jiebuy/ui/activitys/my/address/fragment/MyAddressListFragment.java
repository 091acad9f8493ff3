/*
 * Shows the user's delivery addresses as a paged list, and each row can be edited, made the
 * default or deleted. When the fragment is created with a "from_order" argument, it also acts as a
 * picker that returns the tapped address to the calling activity. List loads go through
 * pagingHandler via getListData. Default and delete requests report back to the local handler,
 * which shows a toast and reloads the list. Selection mode is detected only by getArguments()
 * being non-null, and addrInfo records whether a pick was made so the empty RESULT_OK set in
 * onCreateView and onDestroy does not replace a chosen address.
 */
package com.misavan.jiebuy.ui.activitys.my.address.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.misavan.jiebuy.bl.bill.AddressBill;
import com.misavan.jiebuy.bl.vo.AddressInfo;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.my.address.MyAddressAdd;
import com.misavan.jiebuy.ui.adapter.address.MyAddressAdapter;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

public class MyAddressListFragment extends ListFragment<AddressInfo> {

	private AddressBill mBill = new AddressBill();
	private View rootView;
	private ProgressDialog progressDialog;
	private FrameLayout fra_container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isSHowTitle = false;
		isShowBack = false;
		title = "";
		// The inflated view is kept across onCreateView calls, so it must be detached from any
		// earlier parent before it is returned, because Android will not add a view that still has
		// a parent.
		if (rootView == null) {
			rootView = super.onCreateView(R.layout.appointment_list, inflater,
					container, savedInstanceState);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// In selection mode the default result is set up front so it is in place before finish.
		if (getArguments() != null && addrInfo == null) {
			getFragmentActivity().setResult(
					getFragmentActivity().RESULT_OK, null);
		}
		return rootView;
	}

	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);
		fra_container = (FrameLayout) view.findViewById(R.id.fra_container);
		// Alpha 0 makes the container's foreground drawable fully transparent, so it does not
		// cover the list.
		fra_container.getForeground().setAlpha(0);
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
	}

	/**
	 * Any from value, even null, creates the argument bundle and so switches on selection mode.
	 */
	public static MyAddressListFragment newInstance(String from) {
		MyAddressListFragment f = new MyAddressListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("from_order", from);
		f.setArguments(bundle);
		return f;
	}

	public static MyAddressListFragment newInstance() {
		MyAddressListFragment f = new MyAddressListFragment();
		return f;
	}

	@Override
	protected void getOnItemLongClickListener(Object treeNode) {

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Message codes are 0 when the default address was set, RESULT_SUCCEED_OTHER when a delete
	 * finished, and -1 with an error text in obj. Both success cases request a fresh list load,
	 * and delete success and errors close the progress dialog opened in showDel.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtils.show(getApplicationContext(), "设置默认地址成功");
				pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
				break;
			case RESULT_SUCCEED_OTHER:
				stopMyProgressDialog();
				ToastUtils.show(getApplicationContext(), "删除地址成功");
				pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
				break;
			case -1:
				stopMyProgressDialog();
				ToastUtils.show(getApplicationContext(), String.valueOf(msg.obj));
				break;
			default:
				break;
			}
		}
	};
	private AddressInfo addrInfo;

	@Override
	protected void getOnItemClickListener(Object treeNode) {

		// Rows act as a choice only in selection mode; addrInfo is kept so onDestroy sees that a
		// pick was made and leaves this intent as the result.
		if (getArguments()!=null) {
			addrInfo = (AddressInfo) treeNode;
			Intent intent = new Intent();
			intent.putExtra("addressInfo", addrInfo);
			getFragmentActivity().setResult(getFragmentActivity().RESULT_OK, intent);
			getFragmentActivity().finish();
		}
	}

	@Override
	protected HolderAdapter<AddressInfo> registerAdapter() {
		return new MyAddressAdapter(getFragmentActivity(), new MyAddressAdapter.RevOnClickListener() {

			/**
			 * 修改地址
			 */
			@Override
			public void addressUpdateOnClic(View v,
					com.misavan.jiebuy.ui.adapter.address.MyAddressAdapter.ViewHolder holder,
					int position, final AddressInfo t) {
				// 修改收货地址
				final Intent intent = new Intent();
				intent.putExtra(MyAddressAdd.EXTRA_APPOINFO, t);
				StartActivityUtils.startActivity(getFragmentActivity(), MyAddressAdd.class, intent);

			}

			/**
			 * 设为默认地址
			 */
			@Override
			public void addressSetOnClick(View v,
					com.misavan.jiebuy.ui.adapter.address.MyAddressAdapter.ViewHolder holder,
					int position, AddressInfo t) {
				// The outcome arrives on handler as message 0 on success or -1 with error text.
				mBill.addDefaultAddress(handler, getApplicationContext(),
						t.getAddrId());
			}

			/**
			 * 删除
			 */
			@Override
			public void addressDelOnClick(View v,
					com.misavan.jiebuy.ui.adapter.address.MyAddressAdapter.ViewHolder holder,
					int position, AddressInfo t) {
				showDel(getFragmentActivity(), t);
			}
		});
	}

	/**
	 * Confirms before deleting. Success arrives on handler as RESULT_SUCCEED_OTHER, which closes
	 * the progress dialog and reloads the list.
	 */
	public void showDel(Context context, final AddressInfo t) {
		final CustomAlertDialog ad = new CustomAlertDialog(context);
		ad.setMessage("是否删除地址");
		ad.setNegativeButton(R.id.submit_butt, context
				.getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				// 删除数据
				progressDialog = new ProgressDialog(
						getFragmentActivity());
				mBill.deleteAddress(handler, getApplicationContext(),
						t.getAddrId());
			}
		}, 0);
		ad.setNegativeButton(R.id.cancel_butt, context
				.getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		}, 0);
	}

	@Override
	protected void getListData() {
		// The first argument is getStart() minus one, so a getStart() of 1 is sent as 0, followed
		// by getEnd().
		mBill.getAddrList(pagingHandler, getApplicationContext(), getStart()-1,
				getEnd());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getArguments() != null) {
			if (addrInfo == null) {
				getFragmentActivity().setResult(
						getFragmentActivity().RESULT_OK, null);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume picks up changes made in MyAddressAdd after that screen
		// closes.
		pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
	}

	/**
	 * Setting the field to null makes a second call, such as an error arriving after success, do
	 * nothing.
	 */
	private void stopMyProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}

/*
 * Screen for the user's collected shops; initFragment puts one MyFragment into R.id.content, and
 * the activity's other hooks do nothing. MyFragment loads the list through pagingHandler and
 * getListData, opens a shop on item tap, shares a shop, and removes a collected shop after
 * confirmation. Removal results arrive on its own handler, which reloads the list directly on
 * success. The static XListeners.shopCollectActivityList hook is set in buildListeners and cleared
 * in onDestroy, and lets other code ask for the same reload.
 */
package com.misavan.jiebuy.ui.activitys.shop.collect;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.ShopBill;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.mobshare.MyShare;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.ui.adapter.shop.ShopCollectListAdapter;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

/**
 * 店铺收藏入口
 */
@SuppressLint("ValidFragment")
public class ShopCollectActivity extends AbsFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.base_frame_lay);
	}

	@Override
	protected void init() {
		super.init();
		title = "我收藏的店铺";
	}

	@Override
	protected void initFragment() {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// replace, rather than add, leaves only this fragment in the container.
		fragmentTransaction.replace(R.id.content, new MyFragment());
		fragmentTransaction.commit();
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void addListeners() {

	}

	@Override
	protected void initData() {

	}

	/**
	 * Public and static, as the support library requires of a fragment it may re-create; it keeps
	 * its own shopBill and progressDialog.
	 */
	public static class MyFragment extends ListFragment<ShopInfo> {

		private ShopBill shopBill = new ShopBill();
		private ProgressDialog progressDialog;

		@Override
		public int onMyCreateView() {
			return R.layout.base_list_lay;
		}

		@Override
		protected void init() {
			super.init();
			ShareSDK.initSDK(getFragmentActivity());
		}

		@Override
		protected void buildConvertData() {
			super.buildConvertData();
			// Starts the first load; pagingHandler ends in getListData.
			pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
		}

		@Override
		public void onClick(View v) {

		}

		@Override
		protected HolderAdapter<ShopInfo> registerAdapter() {
			return new ShopCollectListAdapter(getFragmentActivity(), new ShopCollectListAdapter.RevOnClickListener() {

				@Override
				public void collectDelOnClick(View v, ShopCollectListAdapter.ViewHolder viewHolder, ShopInfo shopInfo) {
					// Only the id is needed; showDel keeps it in a final parameter for the confirm
					// button's listener.
					long shopId = shopInfo.getId();
					showDel(shopId);
				}

				@Override
				public void collectShareOnClick(View v, ShopCollectListAdapter.ViewHolder viewHolder, ShopInfo shopInfo) {
					showShare(shopInfo);
				}

			});
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Cleared without checking which fragment set it; dropping the queued messages keeps a
			// late result from reaching a destroyed fragment.
			XListeners.shopCollectActivityList = null;
			handler.removeCallbacksAndMessages(null);
		}

		@Override
		protected void buildListeners() {
			super.buildListeners();
			XListeners.shopCollectActivityList = new XListeners.ShopCollectActivityList() {

				@Override
				public void refresh() {
					// Sends the same reload message used after a successful removal.
					pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
				}
			};
		}

		@Override
		protected void getOnItemClickListener(Object object) {
			// A null item shows a toast asking for a refresh instead of opening a shop; otherwise
			// the whole ShopInfo is passed as the "shopInfo" extra.
			if (object != null) {
				ShopInfo shopInfo = (ShopInfo) object;
				Intent intent = new Intent();
				intent.putExtra("shopInfo", shopInfo);
				StartActivityUtils.startActivity(getFragmentActivity(), ShopFragmentActivity.class, intent);
			} else {
				StringUtils.toast(getApplicationContext(), R.string.please_refresh);
			}

		}

		private MyShare myShare = new MyShare();

		/**
		 * 显示分享
		 */
		public void showShare(ShopInfo shopInfo) {
			// Address, shop name and app name fill the share texts; the two last arguments are the
			// same shop detail address built from the shop id.
			myShare.shareShop(getFragmentActivity(), shopInfo.getLogo(), shopInfo.getAddress(), shopInfo.getShopName(), getString(R.string.app_name), "http://shop.example:86/app/touch/shopDetail.html?shopId=" + shopInfo.getId() + "&isShare=true", "http://shop.example:86/app/touch/shopDetail.html?shopId=" + shopInfo.getId() + "&isShare=true");
		}

		@Override
		protected void getListData() {
			// Unlike the goods list, no state is passed; the start is again getStart() - 1.
			shopBill.getShopCollectList(pagingHandler, getApplicationContext(), getStart() - 1, getEnd());
		}

		public void showDel(final long shopId) {
			final CustomAlertDialog ad = new CustomAlertDialog(getFragmentActivity());
			ad.setMessage(getApplicationContext().getString(R.string.shop_collect_del_is));

			ad.setNegativeButton(R.id.submit_butt, getApplicationContext().getString(R.string.ok), new View.OnClickListener() {
				public void onClick(View view) {
					ad.dismiss();
					// Created before the request so stopMyProgressDialog can dismiss it whichever
					// result arrives.
					progressDialog = new ProgressDialog(getFragmentActivity());
					// The result comes back on this fragment's handler as -1 or
					// RESULT_SUCCEED_OTHER.
					shopBill.shopCollectRemove(handler, getApplicationContext(), shopId);
				}
			}, 0);
			ad.setNegativeButton(R.id.cancel_butt, getApplicationContext().getString(R.string.cancel), new View.OnClickListener() {
				public void onClick(View view) {
					ad.dismiss();
				}
			}, 0);
		}

		/**
		 * Nulls the field after dismissing, so a second call does nothing.
		 */
		private void stopMyProgressDialog() {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		public Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Codes other than -1 and RESULT_SUCCEED_OTHER are ignored; the error text goes
				// through String.valueOf, so a null msg.obj shows "null".
				switch (msg.what) {
				case -1:
					// 错误
					stopMyProgressDialog();
					StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
					break;
				case RESULT_SUCCEED_OTHER: // 删除收藏
					stopMyProgressDialog();
					// Reloads only this list and does not go through the static hook.
					pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
					break;
				}
			}
		};

	}

}

/*
 * Shows one page of the user's collected goods, filtered by a state read from the fragment
 * arguments, and lets the user remove a row, share it or open its shop. newInstance stores the
 * state and init reads it back. buildListeners then registers a refresh hook in the static
 * XListeners slot for that state, and buildConvertData starts the first load through the inherited
 * pagingHandler, which ends in getListData. A removal goes to ShopBill with this fragment's
 * handler; on success listRefresh calls the hooks of both state pages, so a sibling page reloads
 * too. onDestroy clears the hook and drops queued handler messages.
 */
package com.misavan.jiebuy.ui.activitys.shop.collect;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;

import cn.sharesdk.framework.ShareSDK;

import com.misavan.jiebuy.bl.XListeners;
import com.misavan.jiebuy.bl.bill.ShopBill;
import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.common.dialog.CustomAlertDialog;
import com.misavan.jiebuy.ui.activitys.common.dialog.ProgressDialog;
import com.misavan.jiebuy.ui.activitys.mobshare.MyShare;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.ui.adapter.shop.GoodCollectListAdapter;
import com.misavan.jiebuy.uitl.StartActivityUtils;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

import java.io.Serializable;

/**
 * 商品收藏入口
 */
@SuppressLint("ValidFragment")
public class GoodCollectFragment extends ListFragment<GoodsInfo> {

	/**
	 * Tab buttons that belong to the host activity, looked up in buildConvertView; they stay null
	 * until then.
	 */
	private RadioButton tab_rb_a;
	private RadioButton tab_rb_b;
	private ShopBill shopBill = new ShopBill();

	private ProgressDialog progressDialog;
	/**
	 * Set in init from the "state" argument; only 0 and 2 register a hook in buildListeners, and
	 * any other value registers none.
	 */
	private int state = 0;

	/**
	 * 实例化
	 * 
	 * @param state
	 *            状态(若为0 则取所有宝贝 2 已失效的宝贝)
	 */
	public static GoodCollectFragment newInstance(int state) {
		// The state goes into the arguments rather than a constructor so it is still there when
		// the framework re-creates the fragment with the no-argument constructor.
		GoodCollectFragment fragment = new GoodCollectFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("state", state);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void init() {
		super.init();
		ShareSDK.initSDK(getFragmentActivity());
		// Depends on the bundle from newInstance; a fragment made with plain new has no arguments,
		// and getArguments() then returns null.
		state = getArguments().getInt("state");
	}

	@Override
	public int onMyCreateView() {
		return R.layout.base_list_lay;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the hook for this instance's state is cleared. A sibling tab's hook stays
		// registered.
		if (state == 0) {
			XListeners.goodCollectFragmentListByState0 = null;
		} else if (state == 2) {
			XListeners.goodCollectFragmentListByState2 = null;
		}
		// Drops any pending removal result so handleMessage does not run against a destroyed
		// fragment.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void buildListeners() {
		super.buildListeners();
		if (state == 0) {
			XListeners.goodCollectFragmentListByState0 = new XListeners.GoodCollectFragmentList() {

				@Override
				public void refresh() {
					// Reloads with PAGE_GET_LIST_NOPROSS, the same message used after a removal,
					// instead of the PAGE_GET_LIST used for the first load.
					pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
				}
			};
		} else if (state == 2) {
			XListeners.goodCollectFragmentListByState2 = new XListeners.GoodCollectFragmentList() {

				@Override
				public void refresh() {
					pagingHandler.sendEmptyMessage(PAGE_GET_LIST_NOPROSS);
				}
			};
		}
	}

	@Override
	protected void buildConvertData() {
		super.buildConvertData();
		// Starts the first load; pagingHandler leads to getListData.
		pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void getOnItemClickListener(Object object) {

	}

	@Override
	protected void buildConvertView(View view) {
		super.buildConvertView(view);
		tab_rb_a = (RadioButton) getFragmentActivity().findViewById(R.id.tab_rb_a);
		tab_rb_b = (RadioButton) getFragmentActivity().findViewById(R.id.tab_rb_b);
	}

	@Override
	public void serializableToParam(Serializable bo) {
		if (bo != null) {
			// The cast assumes the payload is a GoodsInfo.Statistics, and the tab fields must
			// already be set by buildConvertView.
			GoodsInfo.Statistics statistics = (GoodsInfo.Statistics) bo;
			// Example: sell 5, closeDown 2 and undercarriage 3 give "全部宝贝(10)" and "已失效(3)".
			tab_rb_a.setText("全部宝贝(" + (statistics.getSell() + statistics.getCloseDown() + statistics.getUndercarriage()) + ")");
			tab_rb_b.setText("已失效(" + statistics.getUndercarriage() + ")");
		}
	}

	@Override
	protected HolderAdapter<GoodsInfo> registerAdapter() {
		return new GoodCollectListAdapter(getFragmentActivity(), new GoodCollectListAdapter.RevOnClickListener() {

			@Override
			public void collectDelOnClick(View v, GoodCollectListAdapter.ViewHolder viewHolder, GoodsInfo goodsInfo) {
				long goodsId = goodsInfo.getId();
				showDel(goodsId);
			}

			@Override
			public void collectInfoOnClick(View v, GoodCollectListAdapter.ViewHolder viewHolder, GoodsInfo goodsInfo) {
				// Only the shop id is set; ShopFragmentActivity receives this object under the
				// "shopInfo" extra.
				ShopInfo shopInfo = new ShopInfo();
				shopInfo.setId(goodsInfo.getShopId());
				Intent intent = new Intent();
				intent.putExtra("shopInfo", shopInfo);
				StartActivityUtils.startActivity(getFragmentActivity(), ShopFragmentActivity.class, intent);
			}

			@Override
			public void collectShareOnClick(View v, GoodCollectListAdapter.ViewHolder viewHolder, GoodsInfo goodsInfo) {
				showShare(goodsInfo);
			}

		});
	}

	MyShare myShare = new MyShare();

	/**
	 * 显示分享
	 */
	public void showShare(GoodsInfo goodsInfo) {
		// The goods name fills two text arguments, and the same product detail address built from
		// the goods id fills both of the last two.
		myShare.shareGoods(getFragmentActivity(), goodsInfo.getLogo(), goodsInfo.getName(), goodsInfo.getName(), getString(R.string.app_name), "http://shop.example:86/app/touch/product_detail.html?productId=" + goodsInfo.getId(), "http://shop.example:86/app/touch/product_detail.html?productId=" + goodsInfo.getId());
	}

	/**
	 * Calls every registered hook, not only this page's, so removing an item on one tab also
	 * reloads the other tab when it exists.
	 */
	private void listRefresh() {
		if (XListeners.goodCollectFragmentListByState0 != null) {
			XListeners.goodCollectFragmentListByState0.refresh();
		}
		if (XListeners.goodCollectFragmentListByState2 != null) {
			XListeners.goodCollectFragmentListByState2.refresh();
		}
	}

	private void stopMyProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Receives the outcome of productCollectRemove: -1 carries an error text in msg.obj, and
	 * RESULT_SUCCEED_OTHER marks a finished removal; other codes are ignored.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// 错误
				stopMyProgressDialog();
				StringUtils.toast(getApplicationContext(), String.valueOf(msg.obj));
				break;
			case RESULT_SUCCEED_OTHER: // 删除收藏
				stopMyProgressDialog();
				listRefresh();
				break;
			}
		}
	};

	/**
	 * Both buttons are set through setNegativeButton and told apart by view id; only the submit
	 * button sends the request.
	 */
	public void showDel(final long goodsId) {
		final CustomAlertDialog ad = new CustomAlertDialog(getFragmentActivity());
		ad.setMessage(getApplicationContext().getString(R.string.goods_collect_del_is));

		ad.setNegativeButton(R.id.submit_butt, getApplicationContext().getString(R.string.ok), new View.OnClickListener() {
			public void onClick(View view) {
				ad.dismiss();
				// Created before the request so stopMyProgressDialog can dismiss it whichever
				// result comes back.
				progressDialog = new ProgressDialog(getFragmentActivity());
				shopBill.productCollectRemove(handler, getApplicationContext(), goodsId);
			}

		}, 0);
		ad.setNegativeButton(R.id.cancel_butt, getApplicationContext().getString(R.string.cancel), new View.OnClickListener() {
			public void onClick(View view) {
				ad.dismiss();
			}

		}, 0);
	}

	@Override
	protected void getListData() {
		// The third argument is this page's state; the range runs from getStart() - 1 to getEnd(),
		// one below the start ListFragment reports.
		shopBill.getGoodCollectList(pagingHandler, getApplicationContext(), 1, state, getStart() - 1, getEnd());
	}

}

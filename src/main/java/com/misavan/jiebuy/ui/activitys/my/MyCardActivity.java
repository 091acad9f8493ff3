/*
 * Shows the user's membership cards as a paged list. The activity builds a UserBill in init() and
 * puts a MyCardFragment into R.id.content, and the fragment does the rest. On load, the fragment
 * posts PAGE_GET_LIST to pagingHandler. getListData asks the activity's userBill for one page of
 * cards and sends the replies to pagingHandler. The adapter callbacks open the shop screen for a
 * card or the dialer for its phone number; the recharge callback does nothing.
 */
package com.misavan.jiebuy.ui.activitys.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.bl.vo.CardInfo;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.ui.adapter.card.MyCardAdapter;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

/**
 * 我的会员卡
 */
@SuppressLint("ValidFragment")
public class MyCardActivity extends AbsFragmentActivity {
	/**
	 * Stays null until init() runs, and the fragment reads it through getActivity().
	 */
	private UserBill userBill;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// base_frame_lay must contain the R.id.content container that initFragment fills.
		super.onCreate(savedInstanceState, R.layout.base_frame_lay);
	}

	@Override
	protected void init() {
		super.init();
		title = "会员卡";
		userBill = new UserBill();
	}

	@Override
	protected void initFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A new fragment is made each time initFragment runs, and replace removes any fragment
		// already held in R.id.content.
		Fragment newFragment = new MyCardFragment();
		ft.replace(R.id.content, newFragment);
		ft.commit();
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
	 * Uses the activity's userBill, reached through getActivity().
	 */
	public static class MyCardFragment extends ListFragment<CardInfo> {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			return super.onCreateView(R.layout.base_list_lay, inflater,
					container, savedInstanceState);
		}

		@Override
		protected void buildConvertView(View view) {
			super.buildConvertView(view);
			// Gives the pull-to-refresh list the no-card cartoon and its label.
			mPullRefreshListView.setLableAndPicture(
					R.drawable.cartoon_no_membership_card, "空空如也");
		}

		@Override
		protected void buildConvertData() {
			super.buildConvertData();
			// Asks for the first page as soon as the base class has set up its data, by posting
			// PAGE_GET_LIST to pagingHandler.
			pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
		}

		@Override
		public void onClick(View v) {

		}

		@Override
		protected void getOnItemClickListener(Object object) {

		}

		@Override
		protected HolderAdapter<CardInfo> registerAdapter() {
			return new MyCardAdapter(getFragmentActivity(),
					new MyCardAdapter.RevOnClickListener() {

						// Left empty, so tapping recharge on a card has no effect.
						@Override
						public void rechargeOnClick(View v, MyCardAdapter.ViewHolder holder,
								int position, CardInfo t) {
						}

						@Override
						public void cardUseOnClick(View v, MyCardAdapter.ViewHolder holder,
								int position, CardInfo t) {
							// The shop screen receives a ShopInfo with only the card's shop id and
							// name set, passed under the "shopInfo" extra.
							ShopInfo shopInfo = new ShopInfo();
							shopInfo.setId(t.getShopId());
							shopInfo.setShopName(t.getShopName());
							Intent intent = new Intent();
							intent.putExtra("shopInfo", shopInfo);
							startActivity(ShopFragmentActivity.class, intent);
						}

						@Override
						public void callOnClic(View v, MyCardAdapter.ViewHolder holder,
								int position, CardInfo t) {

							// A missing phone number and an empty one both show a toast instead of
							// opening the dialer.
							if (t.getTel() != null&&!t.getTel().equals("")) {
								call(t.getTel());
							} else {
								ToastUtils.show(getFragmentActivity(),"商家电话不存在");
							}
						}
					});

		}
		 public void call(String phone){
		 // ACTION_DIAL only puts the number into the dialer, and the user still has to place the
		 // call, so no call permission is needed.
		 Intent it = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		 startActivity(it);
		 }
		/**
		 * Fetches one page of cards by passing -1, one less than getStart(), and getEnd() to
		 * getShopcardList, with replies going to pagingHandler. The cast throws ClassCastException
		 * if another activity hosts this fragment.
		 */
		@Override
		protected void getListData() {
			((MyCardActivity) getActivity()).userBill.getShopcardList(pagingHandler, getApplicationContext(), -1,
					this.getStart() - 1, this.getEnd());
		}

		@Override
		protected void getOnItemLongClickListener(Object treeNode) {

		}
	}
}

/*
 * Shows the cash-coupon history as a paged list and also runs a coupon query. The activity puts a
 * MyFragment into R.id.content. The fragment uses layout activity_mycashroll, posts PAGE_GET_LIST
 * to start paging, and calls queryCashcoupon on the activity's userBill. getListData asks
 * getCashcouponlogList for one page and sends the replies to pagingHandler. The fragment's own
 * handler reacts only to -1.
 */
package com.misavan.jiebuy.ui.activitys.my;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.bl.vo.Cashcoupon;
import com.misavan.jiebuy.ui.activitys.common.base.AbsFragmentActivity;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.adapter.base.HolderAdapter;
import com.misavan.jiebuy.ui.adapter.cashroll.CashRollAdapter;
import com.misavan.jiebuy.uitl.StringUtils;
import com.misavan.xjwifi.R;

/**
 * 我的现金券--列表
 */
public class MyCashRollListActivity extends AbsFragmentActivity {
	/**
	 * Created with the activity rather than in init(), so it is ready before the fragment reaches
	 * it.
	 */
	private UserBill userBill = new UserBill();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.base_frame_lay);
	}

	@Override
	protected void init() {
		super.init();
		title = "现金券历史记录";
	}

	@Override
	protected void initFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment newFragment = new MyFragment();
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
	 * Shares the activity's userBill, reached through getActivity(), for its list and summary calls.
	 */
	public static class MyFragment extends ListFragment<Cashcoupon> {
		private TextView tv_cashroll_result;

		@Override
		public int onMyCreateView() {
			// Gives the base class the fragment's layout instead of overriding onCreateView.
			return R.layout.activity_mycashroll;
		}

		@Override
		protected void buildConvertData() {
			super.buildConvertData();
			// The page request is posted first, and the coupon query then runs on the fragment's
			// own handler, separate from the paging replies.
			pagingHandler.sendEmptyMessage(PAGE_GET_LIST);
			((MyCashRollListActivity) getActivity()).userBill.queryCashcoupon(handler, getApplicationContext());
		}

		@SuppressLint("HandlerLeak")
		public Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				// Only failures are acted on; every other what value, including a success reply,
				// falls through to default.
				case -1:

					StringUtils.toast(getApplicationContext(),
							String.valueOf(message.obj));
					break;
				default:
					break;
				}
			};
		};

		@Override
		protected void buildConvertView(View view) {
			super.buildConvertView(view);

		}

		@Override
		public void onClick(View v) {

		}

		@Override
		protected void getOnItemClickListener(Object object) {

		}

		@Override
		protected HolderAdapter<Cashcoupon> registerAdapter() {
			return new CashRollAdapter(getFragmentActivity());
		}

		/**
		 * Fetches one page of coupon log entries by passing 0, one less than getStart(), and
		 * getEnd(), with replies going to pagingHandler. The cast ties this fragment to
		 * MyCashRollListActivity.
		 */
		@Override
		protected void getListData() {
			((MyCashRollListActivity) getActivity()).userBill.getCashcouponlogList(pagingHandler,
					getApplicationContext(), 0,
					this.getStart() - 1, this.getEnd());

		}
	}
}

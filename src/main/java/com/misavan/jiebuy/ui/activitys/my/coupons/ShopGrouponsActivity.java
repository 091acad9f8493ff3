/*
 * Lets the user pick shop deduction coupons for an order and hands the choice back to the caller.
 * buildData reads the order and the previously chosen ids from the intent, marks those coupons,
 * and sums their ids, par and priceUsed. Each checkbox change runs through doPay to check that the
 * order still has room, then recomputes the sums over the whole list. result returns the joined
 * ids and summed par with code 200; the confirm button, the title back action and the back key all
 * lead there.
 */
package com.misavan.jiebuy.ui.activitys.my.coupons;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.Deductions;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.ui.activitys.common.base.BaseActivity;
import com.misavan.jiebuy.ui.adapter.card.ShopGrouponsAdapter;
import com.misavan.jiebuy.uitl.NumberUtil;
import com.misavan.jiebuy.uitl.ToastUtils;
import com.misavan.xjwifi.R;

import java.util.List;

public class ShopGrouponsActivity extends BaseActivity {

	private ListView shopgroupons_lv;
	private TextView choosegroupons_tv;
	private Button shopgroupons_sureBtn;

	private ShopGrouponsAdapter adapter;
	private List<Deductions> deductionslist;
	
	private OrderInfo orderInfoBo;
	/**
	 * Holds the comma-joined ids of the chosen coupons, kept in step with deductionsPar and
	 * deductionsPriceUsed; all three are rebuilt together.
	 */
	private String deductionsIds = "";
	private double deductionsPar = 0;
	private double deductionsPriceUsed = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_shopgroupons);
	}

	@Override
	protected void init() {
		title = "店铺抵扣卷";
		adapter = new ShopGrouponsAdapter(this);
	}

	@Override
	public void backActivity() {
		result();
		super.backActivity();
	}

	/**
	 * Only the first down press of back is consumed and turned into result(); other keys return
	 * false and so are not handled here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHaked = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			result();
			isHaked = true;
		}
		return isHaked;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopgroupons_sureBtn:
			result();
			break;
		}
	}

	public void result() {
		Intent intent = new Intent();
		intent.putExtra("deductions", deductionsIds);
		intent.putExtra("deductionsPar", deductionsPar);
		setResult(200, intent);
		finish();
	}

	@Override
	protected void buildConvertView() {
		shopgroupons_lv = (ListView) findViewById(R.id.shopgroupons_lv);
		choosegroupons_tv = (TextView) findViewById(R.id.choosegroupons_tv);
		shopgroupons_sureBtn = (Button) findViewById(R.id.shopgroupons_sureBtn);
	}

	@Override
	protected void buildListeners() {
		shopgroupons_sureBtn.setOnClickListener(this);
	}

	@Override
	protected void buildData() {
		
		orderInfoBo=(OrderInfo) getIntent().getSerializableExtra("orderInfoBo");
		deductionslist=orderInfoBo.getDeductions();
		String deductionIds=getIntent().getStringExtra("deductionIds");
		// Each id in the comma list is matched against every coupon, so the id "5" in "5,9" marks
		// coupon 5 and adds its par and priceUsed.
		String[] deductionIdsArray=deductionIds.split(",");
		for (String string : deductionIdsArray) {
			for (Deductions deductions : deductionslist) {
				if(deductions.getId()==NumberUtil.parseLong(string)){
					deductions.setChoose(true);
					deductionsIds += deductions.getId() + ",";
					deductionsPar+= deductions.getPar();
					deductionsPriceUsed+=deductions.getPriceUsed();
				}
			}
		}
		// Drops the trailing comma, so "5,9," becomes "5,9"; when nothing matched, the string
		// stays empty.
		if (deductionsIds.lastIndexOf(",") != -1) {
			deductionsIds = deductionsIds.substring(0, deductionsIds.length() - 1);
		}
		adapter.setListData(deductionslist);
		shopgroupons_lv.setAdapter(adapter);
		choosegroupons_tv.setText("可用抵扣卷" + deductionslist.size() + "张");
		GetSelectList getSelectList = new GetSelectList() {
			@Override
			public void callback(Deductions t, CompoundButton buttonView,
					boolean isChoosed) {
				if (isChoosed) {

					// doPay sees only the priceUsed total of coupons already chosen, because t is
					// not yet marked. A refused coupon is unchecked again and keeps its old state.
					if (doPay(t.getPriceUsed())) {
						t.setChoose(true);
					} else {
						buttonView.setChecked(false);
						ToastUtils.show(getApplicationContext(),
								"该券不能使用请选择其他券。");
					}
				} else {
					t.setChoose(false);
				}

				// Totals are rebuilt from the whole list rather than adjusted by one coupon, so
				// they always match the chosen flags.
				int count = 0;
				deductionsIds = "";
				deductionsPar = 0;
				deductionsPriceUsed = 0;
				for (Deductions orderInfo : deductionslist) {
					if (orderInfo.isChoose()) {
						count++;
						deductionsIds += orderInfo.getId() + ",";
						deductionsPar += orderInfo.getPar();
						deductionsPriceUsed += orderInfo.getPriceUsed();
					}
				}
				if (deductionsIds.lastIndexOf(",") != -1) {
					deductionsIds = deductionsIds.substring(0,
							deductionsIds.length() - 1);
				}
				if (deductionslist.size() > 0) {
					choosegroupons_tv.setText("可用抵扣卷"
							+ deductionslist.size() + "张,已选择" + count + "张");
				} else {
					choosegroupons_tv.setText("可用抵扣卷"
							+ deductionslist.size() + "张");
				}

			}
		};
		adapter.setSelectList(getSelectList);
	}
	
	public boolean doPay(double parMoney) {
		boolean isCanPay = false;
			double totalCount = orderInfoBo.getTotalMoney();
			int canUseCashCoupon = orderInfoBo.getCanUseCashCoupon(); // 可用掉的现金抵扣券数
			int userCashPoupon = orderInfoBo.getUserCashPoupon();// 用户现金抵扣卷
			int userCanUseCash = 0;
			// The reserved cash amount is the smaller of the user's cash coupons and the number
			// the order allows, or 0 when either value is zero or negative.
			if (userCashPoupon > 0 && canUseCashCoupon > 0
					&& userCashPoupon < canUseCashCoupon) {
				userCanUseCash = userCashPoupon;
			} else if (userCashPoupon > 0 && canUseCashCoupon > 0
					&& userCashPoupon >= canUseCashCoupon) {
				userCanUseCash = canUseCashCoupon;
			}
			// For example, with a total of 100, the user holding 30 cash coupons and the order
			// allowing 20, 20 is reserved. With 50 already taken by chosen coupons, a coupon of 30
			// passes because 100 - 20 - 50 = 30 is not below 30.
			if (totalCount - userCanUseCash - deductionsPriceUsed >= parMoney) {
				isCanPay = true;
			}
		return isCanPay;
	}

	/**
	 * Handed to the adapter through setSelectList, so checkbox changes in a row reach the callback
	 * built in buildData.
	 */
	public interface GetSelectList {
		public void callback(Deductions t, CompoundButton buttonView,
				boolean isChoosed);
	}
}

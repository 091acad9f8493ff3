/*
 * Follows a delivery order on OrderActivity from confirmation to payment. The test creates an
 * order through OrderScreens.order and builds the confirmation screen from the extras a shop's
 * goods page hands over: the order info, a ShopInfo holding only its id, and payType 0. It waits
 * for the default address, then picks home delivery, the member option and a coupon through
 * ShopGrouponsActivity, and checks the discount and total. Finally it submits with a remark and
 * checks both the pay screen and the order info the server returns.
 */
package com.misavan.jiebuy.ui.activitys.order;

import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.login;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.order;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.orderInfo;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.started;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.text;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.my.coupons.ShopGrouponsActivity;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void aDeliveryWithACouponIsSettledAndGoesToPayment() throws Exception {
		login();
		// 豌杂面(二两) x3 at 花市豌杂面 (￥36), as the shop's goods page hands it over.
		long orderId = order(3000000002L, "[{\"id\":3100000004,\"count\":3,\"type\":1}]");
		ShopInfo shop = new ShopInfo();
		// Only the shop's id is set on the ShopInfo the screen receives.
		shop.setId(3000000002L);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
		intent.putExtra("orderInfoBo", orderInfo(orderId));
		intent.putExtra("shopInfo", shop);
		intent.putExtra("payType", 0);
		OrderActivity confirm = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
		// Three items, all from the single entry of count 3.
		assertEquals("共3件商品  合计：", text(confirm, R.id.tv_cart_number));
		assertEquals("1张可用", text(confirm, R.id.tv_rebate_number));
		// The default delivery address.
		waitFor(() -> text(confirm, R.id.tv_username).isEmpty() ? null : true);
		assertEquals("张三", text(confirm, R.id.tv_username));
		assertEquals("重庆市重庆市渝中区解放碑民族路88号", text(confirm, R.id.tv_address));

		((RadioButton) confirm.findViewById(R.id.rb_to_house)).setChecked(true);
		// Choosing home delivery shows the fl_content section.
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.fl_content).getVisibility());
		// Member discounts: 5 of the 15 cash coupons the shop allows, and the ￥5 coupon (spend ￥20).
		((CheckBox) confirm.findViewById(R.id.cb_to_menber)).setChecked(true);
		confirm.findViewById(R.id.lin_choose_voucher).performClick();
		Intent pick = started(confirm);
		ShopGrouponsActivity coupons = Robolectric.buildActivity(ShopGrouponsActivity.class, pick).setup().get();
		ListView list = (ListView) coupons.findViewById(R.id.shopgroupons_lv);
		// Selects the first coupon in the picker before confirming.
		list.getAdapter().getView(0, null, list).findViewById(R.id.selectbtn_cb).performClick();
		coupons.findViewById(R.id.shopgroupons_sureBtn).performClick();
		shadowOf(confirm).receiveResult(pick, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		assertEquals("-￥10", text(confirm, R.id.tv_order_favorable_money));
		// The ￥36 total less the ￥10 discount gives ￥26.
		assertEquals("￥26", text(confirm, R.id.tv_order_money));
		// Opened again and confirmed, the picker keeps the chosen coupon's id with its discount.
		confirm.findViewById(R.id.lin_choose_voucher).performClick();
		ShopGrouponsActivity again = Robolectric.buildActivity(ShopGrouponsActivity.class, started(confirm)).setup().get();
		again.findViewById(R.id.shopgroupons_sureBtn).performClick();
		// Confirming the reopened picker without a new choice must return the same "deductions"
		// string as the first pick.
		assertEquals(shadowOf(coupons).getResultIntent().getStringExtra("deductions"),
				shadowOf(again).getResultIntent().getStringExtra("deductions"));

		((EditText) confirm.findViewById(R.id.et_remark)).setText("少放辣");
		confirm.findViewById(R.id.bt_order).performClick();
		// Submitting starts OrderPayActivity; started returns the intent used to build it.
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, started(confirm)).setup().get();
		waitFor(() -> text(pay, R.id.tv_order_price).isEmpty() ? null : true);
		assertEquals("￥26", text(pay, R.id.tv_order_price));
		// Reading the order from the server again shows that submitting saved the remark and the
		// delivery address's consignee.
		assertEquals("少放辣", orderInfo(orderId).getRemark());
		assertEquals("张三", orderInfo(orderId).getAddressInfo().getAddrConsignee());
	}
}

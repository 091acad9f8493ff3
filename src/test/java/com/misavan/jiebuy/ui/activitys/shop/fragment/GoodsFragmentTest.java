/*
 * Tests that goods added to the cart on a shop's goods tab become an order on the confirm screen,
 * under Robolectric. After OrderScreens.login, it opens ShopFragmentActivity for the shop, taps +
 * on named goods through add, then taps the confirm button. It builds OrderActivity from the
 * Intent started returns and checks the item count, the total and the number of order lines.
 */
package com.misavan.jiebuy.ui.activitys.shop.fragment;

import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.login;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.started;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.text;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.ui.activitys.order.OrderActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The server is started once for the class, and the single test reads its goods list from it.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsFragmentTest {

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
	public void goodsInTheCartBecomeAnOrderToConfirm() throws Exception {
		login();
		ShopInfo shop = new ShopInfo();
		shop.setId(3000000001L);
		shop.setShopName("老码头火锅(解放碑店)");
		// This Intent carries the shop's name as well as its id in the ShopInfo extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopFragmentActivity.class);
		intent.putExtra("shopInfo", shop);
		ShopFragmentActivity activity = Robolectric.buildActivity(ShopFragmentActivity.class, intent).setup().get();
		View goods = activity.fragments.get(0).getView();
		ListView list = (ListView) goods.findViewById(R.id.goods_list_view);
		// Two taps on 鲜毛肚 and one on 鸭肠 make three items spread over two goods, which is why the
		// confirm screen shows 共3件 and two lines.
		add(list, "鲜毛肚");
		add(list, "鲜毛肚");
		add(list, "鸭肠");
		goods.findViewById(R.id.tv_determine).performClick();

		OrderActivity confirm = Robolectric.buildActivity(OrderActivity.class, started(activity)).setup().get();
		// tv_cart_number holds only the count and the label; the amount sits apart in
		// tv_cart_money.
		assertEquals("共3件商品  合计：", text(confirm, R.id.tv_cart_number));
		assertEquals("￥102", text(confirm, R.id.tv_cart_money));
		ListView lines = (ListView) confirm.findViewById(R.id.list_view);
		// Two lines, one for each distinct goods, not one for each tap.
		assertEquals(2, lines.getAdapter().getCount());
	}

	/** Taps + on the row of the goods called name, once the goods are listed. */
	private static void add(ListView list, String name) throws Exception {
		// Each row is built through getView with no recycled view, so a goods item can be found
		// even if its row isn't laid out. The lambda returns null while the adapter is missing or
		// no row has that title.
		View row = waitFor(() -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				View view = list.getAdapter().getView(i, null, list);
				if (name.equals(((TextView) view.findViewById(R.id.tv_goods_title)).getText().toString())) {
					return view;
				}
			}
			return null;
		});
		// Taps + on the row view that getView built.
		row.findViewById(R.id.iv_goods_add).performClick();
	}
}

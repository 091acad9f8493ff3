package com.misavan.xjwifi.ui;

import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.misavan.jiebuy.bl.vo.MoreFunction;
import com.misavan.jiebuy.ui.activitys.order.OrderScreens;
import com.misavan.xjwifi.R;
import com.misavan.xjwifi.ui.alipay.ShoppingCartActivity;
import com.misavan.xjwifi.ui.comment.CommentAddActivity;
import com.misavan.xjwifi.ui.comment.CommentListActivity;
import com.misavan.xjwifi.ui.goods.ShopGoodsInfoActivity;
import com.misavan.xjwifi.ui.goods.ShopGoodsOrderActivity;
import com.misavan.xjwifi.ui.home.SearchActivity;
import com.misavan.xjwifi.ui.home.ShopActivity;
import com.misavan.xjwifi.ui.location.AllCityActivity;
import com.misavan.xjwifi.ui.location.ShopNearlyActivity;
import com.misavan.xjwifi.ui.map.MarkerActivity;
import com.misavan.xjwifi.ui.shop.IndustryActivity;
import com.misavan.xjwifi.ui.shop.ManagerShopActivity;
import com.misavan.xjwifi.ui.shop.MapLabel;
import com.misavan.xjwifi.ui.shop.OpenShopActivity;
import com.misavan.xjwifi.ui.shop.RegisterProvisionsActivity;
import com.misavan.xjwifi.ui.shop.ShopInfoActivity;
import com.misavan.xjwifi.ui.shop.ShopMineActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * The older version's shop, home, location, map and comment screens: nothing in the main version
 * starts them, but each opens when started and shows its own layout.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderShopScreensTest {

	/**
	 * Shared by every test in the class: it starts once before the first test and stops after the
	 * last.
	 */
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
	public void eachScreenOpensShowingItsLayout() throws Exception {
		OrderScreens.login();

		// Screens that need no extras get an empty intent; open fills in its component.
		assertShown(open(ShopActivity.class, new Intent()), R.id.lin_webview);
		assertShown(open(SearchActivity.class, new Intent()), R.id.shop_catering);
		assertEquals("附近商家", text(open(ShopNearlyActivity.class, new Intent()), R.id.topTile));
		assertEquals("城市列表", text(open(AllCityActivity.class, new Intent().putExtra("type", "1")), R.id.topTile));

		// The marker screen gets a title, an address and coordinates as extras, and its title text
		// must equal the title extra.
		Intent pin = new Intent().putExtra("title", "老码头火锅").putExtra("address", "渝中区民族路188号")
				.putExtra("latitude", 29.5590).putExtra("longitude", 106.5790);
		Activity marker = open(MarkerActivity.class, pin);
		assertEquals("老码头火锅", text(marker, R.id.title_text));
		assertShown(marker, R.id.search_route_btn);
		// Leaving the map closes that screen alone, and the app goes on.
		Robolectric.buildActivity(MarkerActivity.class, pin).setup().destroy();

		// shopId goes here as a long, but as a string to the comment screens below, so the extra
		// types differ between screens.
		Intent shop = new Intent().putExtra("shopId", 1L).putExtra("shopName", "老码头火锅")
				.putExtra("shopUrl", "http://shop.example/index.html");
		Activity info = open(ShopInfoActivity.class, shop);
		assertEquals("老码头火锅", text(info, R.id.topTile));
		assertShown(info, R.id.bottom_shop_menu);
		// The share button shows a dialog with a grid of share targets; the first item's text is
		// read through MoreFunction.getImageIdIntroduced.
		info.findViewById(R.id.shareshop).performClick();
		GridView share = (GridView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.share_gridview);
		assertEquals("腾讯微博", ((MoreFunction) share.getItemAtPosition(0)).getImageIdIntroduced());

		// ShopGoodsInfoActivity takes its values wrapped in a Bundle under "bundle", not as
		// top-level intent extras.
		Bundle goods = new Bundle();
		goods.putString("shopName", "老码头火锅");
		goods.putString("goodsOrderUrl", "http://shop.example/goods.html");
		assertEquals("老码头火锅", text(open(ShopGoodsInfoActivity.class, new Intent().putExtra("bundle", goods)), R.id.topTile));

		Intent comments = new Intent().putExtra("shopId", "1").putExtra("title", "老码头火锅").putExtra("point", "4");
		Activity list = open(CommentListActivity.class, comments);
		assertEquals("老码头火锅", text(list, R.id.comp_name_text));
		assertShown(list, R.id.comment_listview);
		Activity add = open(CommentAddActivity.class, comments);
		assertEquals("老码头火锅", text(add, R.id.topTile));
		assertShown(add, R.id.appearBtn);

		assertEquals("我要开店", text(open(OpenShopActivity.class, new Intent()), R.id.topTile));
		// IndustryActivity also reads a Bundle under "bundle", here holding the int values type 1
		// and step 1.
		Bundle industry = new Bundle();
		industry.putInt("type", 1);
		industry.putInt("step", 1);
		assertShown(open(IndustryActivity.class, new Intent().putExtra("bundle", industry)), R.id.industry_listview);
		assertEquals("入驻协议", text(open(RegisterProvisionsActivity.class,
				new Intent().putExtra("type", "registerProvisions")), R.id.topTile));
		assertShown(open(ShopMineActivity.class, new Intent()), R.id.uitableview);
		Activity manager = open(ManagerShopActivity.class, new Intent());
		assertEquals("店铺管理", text(manager, R.id.topTile));
		assertShown(manager, R.id.manager_list);
	}

	@Test
	public void screensStartedByTheOlderPagesOpenFromThem() throws Exception {
		OrderScreens.login();

		// The open-shop form's address row: the address marked on the map comes back to the form.
		OpenShopActivity openShop = (OpenShopActivity) open(OpenShopActivity.class, new Intent());
		// The address row must start MapLabel for a result with request code 3. Robolectric only
		// records that start, so the test builds MapLabel itself from the same intent.
		openShop.findViewById(R.id.address_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(openShop).getNextStartedActivityForResult();
		assertEquals(3, pick.requestCode);
		MapLabel label = Robolectric.buildActivity(MapLabel.class, pick.intent).setup().get();
		assertShown(label, R.id.map);
		((EditText) label.findViewById(R.id.label_address_edit)).setText("渝中区民族路188号");
		label.findViewById(R.id.label_sure_btn).performClick();
		// Robolectric does not deliver results on its own, so receiveResult hands MapLabel's
		// result code and intent to the form, which must then show the typed address.
		shadowOf(openShop).receiveResult(pick.intent, shadowOf(label).getResultCode(), shadowOf(label).getResultIntent());
		assertEquals("渝中区民族路188号", text(openShop, R.id.address_text));

		// The goods page's order link opens the order page, whose payment goes to Alipay and stays unpaid.
		Bundle goods = new Bundle();
		goods.putString("shopName", "老码头火锅");
		goods.putString("goodsOrderUrl", "http://shop.example/goods.html");
		ShopGoodsInfoActivity info = (ShopGoodsInfoActivity) open(ShopGoodsInfoActivity.class, new Intent().putExtra("bundle", goods));
		// Calls shopGoods directly with an order URL and a shop name; started then checks that
		// this launched ShopGoodsOrderActivity.
		info.shopGoods("http://shop.example/order.html", "老码头火锅");
		ShopGoodsOrderActivity order = (ShopGoodsOrderActivity) started(info, ShopGoodsOrderActivity.class);
		assertEquals("老码头火锅", text(order, R.id.topTile));
		// exec gets a JSON command naming the payment and its order fields; the order page must
		// then start ShoppingCartActivity showing the subject.
		order.exec("{\"name\":\"alipay\",\"params\":{\"out_trade_no\":\"7\",\"subject\":\"鸳鸯锅\","
				+ "\"body\":\"鸳鸯锅一份\",\"total_free\":\"88.00\"}}");
		Activity cart = started(order, ShoppingCartActivity.class);
		assertEquals("鸳鸯锅", text(cart, R.id.cart_subject_text));
		cart.findViewById(R.id.cart_pay_btn).performClick();
		// Lets queued work run before the latest toast is read; that toast must carry the
		// payment-failure text.
		OrderScreens.idle(100);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingAShopPageKeepsTheAppRunning() throws Exception {
		OrderScreens.login();
		Intent shop = new Intent().putExtra("shopId", 1L).putExtra("shopName", "老码头火锅")
				.putExtra("shopUrl", "http://shop.example/index.html");
		shop.setClass(RuntimeEnvironment.getApplication(), ShopInfoActivity.class);
		// Runs the shop page through pause, stop and destroy. wasKilled stays false only if
		// nothing killed this process along the way.
		Robolectric.buildActivity(ShopInfoActivity.class, shop).setup().pause().stop().destroy();
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/**
	 * Takes the next intent caller started, asserts that it names screen's class, and opens it. If
	 * caller started nothing, or started an intent with no component, the test ends with a
	 * NullPointerException rather than an assertion message.
	 */
	private static Activity started(Activity caller, Class<? extends Activity> screen) {
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Sets the component on the intent passed in, so the caller's intent is changed. setup then
	 * runs create, start, resume and visible.
	 */
	private static Activity open(Class<? extends Activity> screen, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * isShown also requires every ancestor to be visible and attached. The failure message names
	 * the activity class, so it tells which screen failed.
	 */
	private static void assertShown(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(activity.getClass().getSimpleName(), view != null && view.isShown());
	}
}

/*
 * Tests the shop page and the screens it opens, under Robolectric. It starts ShopFragmentActivity
 * with ShopScreens.shopIntent for one shop and reads its tabs from the activity's fragments list:
 * index 0 is goods, index 1 is reviews and index 2 is shop details. Each test logs in first, then
 * waits with ShopScreens.waitFor until the expected text is visible. Started activities are never
 * launched; the recorded Intent is checked and, where the test goes further, rebuilt with
 * Robolectric so that one flow can run across screens such as the album, gallery, product page,
 * order details and report screen.
 */
package com.misavan.jiebuy.ui.activitys.shop;

import static com.misavan.jiebuy.ui.activitys.shop.ShopScreens.SHOP;
import static com.misavan.jiebuy.ui.activitys.shop.ShopScreens.texts;
import static com.misavan.jiebuy.ui.activitys.shop.ShopScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.GoodsInfo;
import com.misavan.jiebuy.ui.activitys.common.gallery.GalleryUrlActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

/**
 * One server is shared by every test and runs from the first test to the last, so the shop, goods
 * and reviews the tests assert on are the same in each test.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopFragmentActivityTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Runs before every test so that each one starts with a cached user and location;
	 * ShopScreens.login returns only once the user info and favourite ids are cached.
	 */
	@Before
	public void login() throws Exception {
		ShopScreens.login("13800000001", "123456");
	}

	/** The shop tab shows the shop's details; phone, microsite and album open from there. */
	@Test
	public void shopTabShowsDetailsAndOpensDialerMicrositeAndAlbum() throws Exception {
		ShopFragmentActivity activity = Robolectric.buildActivity(ShopFragmentActivity.class, ShopScreens.shopIntent(SHOP)).setup().get();
		// Index 2 holds the shop details tab; its view is read once and then polled, because the
		// details fill in asynchronously.
		final View shop = activity.fragments.get(2).getView();
		// The address is the signal that the details have arrived, so the remaining texts can then
		// be checked in a single pass. texts only sees visible, non-empty TextViews.
		assertTrue(waitFor(() -> texts(shop).contains("渝中区民族路188号")));
		assertTrue(texts(shop).containsAll(Arrays.asList("老码头火锅(解放碑店)", "3评价", "渝中区", "火锅", "277m",
				"营业时间：10:00-23:00", "20%", "15%")));

		// The phone row starts a dial Intent rather than a call; Robolectric records it, so the
		// number can be read from the tel: data.
		shop.findViewById(R.id.shoptel_tv).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:023-63700001", dial.getDataString());

		// The microsite opens in WebViewActivity, and the page address travels in the "url" extra
		// with the shop id as a query parameter.
		shop.findViewById(R.id.lin_shop_url).performClick();
		Intent microsite = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), microsite.getComponent().getClassName());
		assertEquals("http://shop.example:86/app/touch/shopDetail.html?shopId=3000000001", microsite.getStringExtra("url"));

		shop.findViewById(R.id.iv_shop_photo_pic).performClick();
		Intent album = shadowOf(activity).getNextStartedActivity();
		// The album Intent is rebuilt into a live ShopPhotosActivity so that its grid can load the
		// shop's four photos.
		ShopPhotosActivity photos = Robolectric.buildActivity(ShopPhotosActivity.class, album).setup().get();
		final GridView grid = (GridView) photos.findViewById(R.id.gridview_shop_photo);
		assertTrue(waitFor(() -> grid.getAdapter().getCount() == 4));
		// Clicking position 1, the second photo, has to open the gallery at index 1, and the array
		// passed along has to hold all the photo URLs with that photo at index 1.
		grid.performItemClick(null, 1, 1);
		// Lets the click's handler run on the main looper before the test reads the started
		// Intent.
		ShopScreens.idle(100);
		Intent gallery = shadowOf(photos).getNextStartedActivity();
		assertEquals(GalleryUrlActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, gallery.getIntExtra("currentIndex", -1));
		assertEquals("http://images.shop.example/img/get.html?id=2147490202&format=_500x500", gallery.getStringArrayExtra("imgArray")[1]);
	}

	/** The goods tab lists the menu and the goods on sale; a row opens a quick view with the goods' photos. */
	@Test
	public void goodsTabListsMenuAndQuickViewShowsPhotos() throws Exception {
		ShopFragmentActivity activity = Robolectric.buildActivity(ShopFragmentActivity.class, ShopScreens.shopIntent(SHOP)).setup().get();
		View goods = activity.fragments.get(0).getView();
		final ListView menu = (ListView) goods.findViewById(R.id.menu_list_view);
		final ListView list = (ListView) goods.findViewById(R.id.goods_list_view);
		// Waits for both lists together: the menu needs its three categories and the goods list
		// its three goods before either order is checked.
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3 && texts(menu).size() == 3));
		assertEquals(Arrays.asList("全部分类", "锅底", "荤菜"), texts(menu));
		// The goods taken off the shelf (冬季限定羊肉锅) are not on the menu.
		assertEquals(Arrays.asList("鸳鸯锅底", "鲜毛肚", "鸭肠"), names(list));

		// Position 2 is 荤菜, which narrows the goods to its two items; the idle lets the filter run
		// before the names are read again.
		shadowOf(menu).performItemClick(2);
		ShopScreens.idle(100);
		assertEquals(Arrays.asList("鲜毛肚", "鸭肠"), names(list));

		// Position 1 is 锅底, so the first row afterwards is 鸳鸯锅底, which is the goods the quick view
		// is expected to show.
		shadowOf(menu).performItemClick(1);
		ShopScreens.idle(100);
		shadowOf(list).performItemClick(0);
		// The quick view opens synchronously on the row click, so the latest dialog can be read
		// without waiting.
		final AlertDialog quickView = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("鸳鸯锅底", ((TextView) quickView.findViewById(R.id.tv_goods_title)).getText().toString());
		final ViewPager pager = (ViewPager) quickView.findViewById(R.id.guide_viewpager);
		// The pager's adapter is attached only once the photos arrive; after that the pager has
		// one page per photo and one dot per page, two of each.
		assertTrue(waitFor(() -> pager.getAdapter() != null));
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((LinearLayout) quickView.findViewById(R.id.guide_dots)).getChildCount());
	}

	/** The quick view's detail button opens the product's page with the cart bar; the page's add button fills the cart. */
	@Test
	public void quickViewOpensProductPageWhoseAddButtonFillsTheCart() throws Exception {
		ShopFragmentActivity activity = Robolectric.buildActivity(ShopFragmentActivity.class, ShopScreens.shopIntent(SHOP)).setup().get();
		final ListView list = (ListView) activity.fragments.get(0).getView().findViewById(R.id.goods_list_view);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 3));
		// Row 1 of the unfiltered list is 鲜毛肚, which is why the product page is expected to show
		// productId 3100000002 and 鲜毛肚.
		shadowOf(list).performItemClick(1);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_view_info).performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CommodityInfoActivity.class.getName(), detail.getComponent().getClassName());

		CommodityInfoActivity page = Robolectric.buildActivity(CommodityInfoActivity.class, detail).setup().get();
		// Finds the first WebView in the page's view tree, since the test has no id for it.
		WebView web = ShopScreens.find(page.getWindow().getDecorView(), WebView.class);
		assertEquals("http://shop.example:86/app/product_detail.html?productId=3100000002", shadowOf(web).getLastLoadedUrl());
		assertTrue(texts(page).contains("鲜毛肚"));
		// Calls the page's JS handler directly with an add operation, the way the page's add
		// button would; after the idle, the cart bar shows the price of one item.
		page.exec("{\"name\":\"operateType\",\"params\":{\"type\":1002,\"operate\":\"add\"}}");
		ShopScreens.idle(100);
		assertEquals("￥38", ((TextView) page.findViewById(R.id.tv_shopping_money)).getText().toString());
	}

	/** The reviews tab counts the shop's reviews by kind and lists them; a shown order opens from its review. */
	@Test
	public void reviewsTabListsReviewsByKindAndOpensTheOrderBehindOne() throws Exception {
		ShopFragmentActivity activity = Robolectric.buildActivity(ShopFragmentActivity.class, ShopScreens.shopIntent(SHOP)).setup().get();
		// Index 1 holds the reviews tab; its header counts the reviews, and the three kinds add up
		// to the total of 3.
		final View reviews = activity.fragments.get(1).getView();
		assertTrue(waitFor(() -> texts(reviews).contains("锅底很香，毛肚新鲜")));
		assertTrue(texts(reviews).containsAll(Arrays.asList("(3.0)", "全部(3)", "好评(1)", "中评(1)", "差评(1)", "王小美",
				"店主回复：谢谢亲的光临，欢迎再来！", "查看订单")));

		// Each filter button replaces the list. The wait also checks that the review from before
		// is gone, so a list that was not yet refreshed cannot pass.
		reviews.findViewById(R.id.bt_appralse_3).performClick();
		assertTrue(waitFor(() -> texts(reviews).contains("味道还行，就是排队太久") && !texts(reviews).contains("锅底很香，毛肚新鲜")));
		assertTrue(texts(reviews).contains("匿名"));
		reviews.findViewById(R.id.bt_appralse_4).performClick();
		assertTrue(waitFor(() -> texts(reviews).contains("上菜太慢了") && !texts(reviews).contains("味道还行，就是排队太久")));

		// Going back to all reviews brings back the first review, whose 查看订单 button is the first
		// bt_order_info in the tree and so is the one findViewById returns.
		reviews.findViewById(R.id.bt_appralse_all).performClick();
		assertTrue(waitFor(() -> texts(reviews).contains("锅底很香，毛肚新鲜")));
		reviews.findViewById(R.id.bt_order_info).performClick();
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(AppraiseOrderInfoActivity.class.getName(), order.getComponent().getClassName());
		final AppraiseOrderInfoActivity orderInfo = Robolectric.buildActivity(AppraiseOrderInfoActivity.class, order).setup().get();
		// The order details load asynchronously; a line item appearing means the order, with its
		// total of ￥96, is filled in.
		assertTrue(waitFor(() -> texts(orderInfo).contains("鲜毛肚")));
		assertTrue(texts(orderInfo).containsAll(Arrays.asList("订单详情", "鸳鸯锅底", "￥96")));
	}

	/** The shop tab opens the report screen, which sends the reason picked or typed and closes. */
	@Test
	public void reportScreenSendsTheTypedReasonAndCloses() throws Exception {
		ShopFragmentActivity activity = Robolectric.buildActivity(ShopFragmentActivity.class, ShopScreens.shopIntent(SHOP)).setup().get();
		final View shop = activity.fragments.get(2).getView();
		// The report entry lives on the shop tab, so the test waits for the details before
		// clicking it.
		assertTrue(waitFor(() -> texts(shop).contains("渝中区民族路188号")));
		shop.findViewById(R.id.reportshop_lin).performClick();
		ReportShopActivity report = Robolectric.buildActivity(ReportShopActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertTrue(texts(report).contains("老码头火锅(解放碑店)"));

		// Without a reason nothing is sent.
		report.findViewById(R.id.report_btn).performClick();
		// With no type checked and no text typed, the screen rejects the click at once with a
		// toast and stays open.
		assertEquals("请选择举报类型或输入举报内容", ShadowToast.getTextOfLatestToast());
		((RadioButton) report.findViewById(R.id.report_rb4)).setChecked(true);
		((EditText) report.findViewById(R.id.report_ed)).setText("门口占道经营");
		// With a type and a text both given, the report is sent; the screen finishes after the
		// answer, and only then does the success toast show.
		report.findViewById(R.id.report_btn).performClick();
		assertTrue(waitFor(() -> report.isFinishing()));
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
	}

	/** Sharing the shop lists the platforms and reports the failed share (no social app is installed here). */
	@Test
	public void sharingTheShopReportsTheFailedShare() throws Exception {
		ShopFragmentActivity activity = Robolectric.buildActivity(ShopFragmentActivity.class, ShopScreens.shopIntent(SHOP)).setup().get();
		// The share button shows a list dialog of platforms, and WeChat friends is listed first.
		activity.findViewById(R.id.ib__nav_share).performClick();
		AlertDialog platforms = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("微信好友", platforms.getListView().getAdapter().getItem(0));
		shadowOf(platforms).clickOnItem(0);
		// Picking a platform with no app installed to share to ends in the 分享失败 toast, which can
		// come only after the attempt, so the test polls for it.
		assertTrue(waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast())));
	}

	/**
	 * Reads the GoodsInfo names from the adapter rather than from the rows on screen, so every
	 * listed item counts, in adapter order, whether laid out or not.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((GoodsInfo) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}
}

/*
 * Tests that goods favourited on a shop's menu show up in my favourite goods and can be removed
 * there, under Robolectric. After logging in through ShopScreens, it taps the heart on the first
 * goods of the shop page, opens MyCollectActivity, and follows its 我收藏的宝贝 row to
 * MyCollectGoodFragmentActivity. That screen's fragment 0 lists all favourite goods and fragment 1
 * those taken off the shelf, while the tab titles carry the counts. Removing one goods goes
 * through a confirmation dialog, after which both the list and the count are checked again.
 */
package com.misavan.jiebuy.ui.activitys.shop.collect;

import static com.misavan.jiebuy.ui.activitys.shop.ShopScreens.texts;
import static com.misavan.jiebuy.ui.activitys.shop.ShopScreens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.misavan.jiebuy.ui.activitys.shop.ShopFragmentActivity;
import com.misavan.jiebuy.ui.activitys.shop.ShopScreens;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandInServer;

/**
 * One server serves the single test, from before it starts until after it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectGoodFragmentActivityTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Goods favourited on the shop's menu join my favourite goods; those taken off the shelf count as 已失效. */
	@Test
	public void favouriteGoodsListShowsGoodsFavouritedOnTheMenu() throws Exception {
		ShopScreens.login("13800000001", "123456");
		ShopFragmentActivity shop = Robolectric.buildActivity(ShopFragmentActivity.class, ShopScreens.shopIntent(ShopScreens.SHOP)).setup().get();
		final ListView menu = (ListView) shop.fragments.get(0).getView().findViewById(R.id.goods_list_view);
		// A laid-out child row is needed as well as the adapter count, because the heart is
		// clicked on the view at child index 0, not on an adapter item.
		assertTrue(waitFor(() -> menu.getAdapter().getCount() == 3 && menu.getChildCount() > 0));
		menu.getChildAt(0).findViewById(R.id.iv_goods_collect).performClick();
		assertTrue(waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));

		MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		// clickText climbs from the label to its nearest clickable parent, since the row handles
		// the click rather than the text.
		ShopScreens.clickText(mine.getWindow().getDecorView(), "我收藏的宝贝");
		Intent next = shadowOf(mine).getNextStartedActivity();
		final MyCollectGoodFragmentActivity goods = Robolectric.buildActivity(MyCollectGoodFragmentActivity.class, next).setup().get();
		// Index 0 is the all-goods tab and index 1 the expired tab; both views are polled because
		// their lists fill in separately.
		final View all = goods.fragments.get(0).getView();
		final View expired = goods.fragments.get(1).getView();
		// The count in 全部宝贝(3) includes 冬季限定羊肉锅, which is off the shelf, so it lands in the
		// expired tab as well, and that tab's title reads 已失效(1).
		assertTrue(waitFor(() -> texts(goods).contains("全部宝贝(3)") && texts(expired).contains("冬季限定羊肉锅")
				&& texts(all).containsAll(Arrays.asList("鸳鸯锅底", "鲜毛肚", "冬季限定羊肉锅"))));
		assertTrue(texts(goods).contains("已失效(1)"));
		assertFalse(texts(expired).contains("鲜毛肚") || texts(expired).contains("鸳鸯锅底"));

		// Removing one asks first; both tabs then count again.
		ShopScreens.find(all, ListView.class).getChildAt(1).findViewById(R.id.iv_shop_collect).performClick();
		// The heart only asks; confirming with submit_butt is what removes 鲜毛肚, the second row of
		// the all-goods list.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.submit_butt).performClick();
		// The title dropping to 全部宝贝(2) together with 鲜毛肚 disappearing shows that both the list
		// and the count were refreshed.
		assertTrue(waitFor(() -> texts(goods).contains("全部宝贝(2)") && !texts(all).contains("鲜毛肚")));
		assertTrue(texts(all).containsAll(Arrays.asList("鸳鸯锅底", "冬季限定羊肉锅")));
	}
}

/*
 * Tests that my favourite shops follow the heart on each shop page and the removals made from the
 * list, under Robolectric. After logging in, toggleFavourite opens a shop page for an id, taps the
 * heart in its nav bar and waits for the toast that shows which way the toggle went. The test then
 * opens MyCollectActivity, follows 我收藏的店铺 to ShopCollectActivity, checks which shops are listed,
 * and removes one through the confirmation dialog.
 */
package com.misavan.jiebuy.ui.activitys.shop.collect;

import static com.misavan.jiebuy.ui.activitys.shop.ShopScreens.texts;
import static com.misavan.jiebuy.ui.activitys.shop.ShopScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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
 * One server keeps the favourite state for the test across the shop pages and the list.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopCollectActivityTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Shops favourited and unfavourited on their pages, and unfavourited from the list, make up my favourite shops. */
	@Test
	public void favouriteShopsFollowTheShopPagesAndTheList() throws Exception {
		ShopScreens.login("13800000001", "123456");
		// Shop 3000000003 starts out not favourited, so the tap adds it, while SHOP starts out
		// favourited, so the second tap removes it; the expected toasts check each direction.
		toggleFavourite(3000000003L, "收藏成功");
		toggleFavourite(ShopScreens.SHOP, "收藏已取消");

		MyCollectActivity mine = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ShopScreens.clickText(mine.getWindow().getDecorView(), "我收藏的店铺");
		Intent next = shadowOf(mine).getNextStartedActivity();
		final ShopCollectActivity shops = Robolectric.buildActivity(ShopCollectActivity.class, next).setup().get();
		// The list loads asynchronously; once 花市豌杂面 shows, the other rows and the missing SHOP
		// entry can be checked directly.
		assertTrue(waitFor(() -> texts(shops).contains("花市豌杂面")));
		assertTrue(texts(shops).containsAll(Arrays.asList("我收藏的店铺", "朝天门码头KTV", "KTV", "小面")));
		// SHOP was unfavourited on its page, so it must not show in the list.
		assertFalse(texts(shops).contains("老码头火锅(解放碑店)"));

		// The second row's heart asks first, then removes 花市豌杂面.
		ShopScreens.find(shops.getWindow().getDecorView(), ListView.class).getChildAt(1)
				.findViewById(R.id.iv_shop_collect).performClick();
		// The heart on the list opens a confirmation dialog instead of removing the shop at once.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消收藏该店铺吗？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.submit_butt).performClick();
		// The wait is on the row disappearing, and 朝天门码头KTV staying shows that only the confirmed
		// shop was removed.
		assertTrue(waitFor(() -> !texts(shops).contains("花市豌杂面")));
		assertTrue(texts(shops).contains("朝天门码头KTV"));
	}

	/** Taps the heart of the shop's page and waits for the answer. */
	private static void toggleFavourite(long shopId, String toast) throws Exception {
		// Each call builds a new shop page from shopIntent, which carries only the shop id.
		ShopFragmentActivity shop = Robolectric.buildActivity(ShopFragmentActivity.class, ShopScreens.shopIntent(shopId)).setup().get();
		shop.findViewById(R.id.ib__nav_collect).performClick();
		// The toast text tells whether the tap added or removed the favourite, so a heart in the
		// wrong starting state fails here.
		assertTrue(waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast())));
	}
}

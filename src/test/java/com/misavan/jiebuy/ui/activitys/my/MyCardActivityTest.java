/*
 * Logs in through WalletTestSupport and opens MyCardActivity, served by StandInServer for the
 * whole class. It then waits until the pull-to-refresh list holds exactly one member card. Finally
 * it checks the shop name, discount and balance texts that row shows.
 */
package com.misavan.jiebuy.ui.activitys.my;

import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.login;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.rows;
import static com.misavan.jiebuy.ui.activitys.my.WalletTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyCardActivityTest {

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
	public void listsMyMemberCards() throws Exception {
		login("13800000001", "123456");
		MyCardActivity cards = Robolectric.buildActivity(MyCardActivity.class, new Intent()).setup().get();
		// refreshableView is the ListView inside the pull-to-refresh view, and rows(list) gives
		// the adapter the rows are read from.
		ListView list = ((PullToRefreshListView) cards.findViewById(R.id.ref_list_view)).refreshableView;
		// The adapter is null until the list is set up, so it is checked before rows are counted.
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 1);
		// Row 0 is built from the adapter with no view to reuse, so its texts can be read
		// directly.
		View card = rows(list).getView(0, null, list);
		assertEquals("老码头火锅(解放碑店)", ((TextView) card.findViewById(R.id.tv_shop_name)).getText().toString());
		assertEquals("8.0折", ((TextView) card.findViewById(R.id.tv_discount)).getText().toString());
		assertEquals("￥200.0", ((TextView) card.findViewById(R.id.tv_balance)).getText().toString());
	}
}

/*
 * Checks the system-message list end to end. OtherPhone signs the app in, and CimServer pushes one
 * order message and one news message to the user. The messages tab is polled until the
 * system-message conversation appears, and clicking that row starts SysMessageListActivity, built
 * from the captured intent. Taps on each message are checked for the activity they start and its
 * extras. A confirmed long press must remove only the pressed message; position finds messages by
 * content, so no check depends on list order.
 */
package com.misavan.jiebuy.ui.activitys.sysmessage;

import static com.misavan.jiebuy.ui.servers.OtherPhone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.misavan.jiebuy.bl.vo.SysMessage;
import com.misavan.jiebuy.bl.vo.UserChat;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.common.base.ListFragment;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.jiebuy.ui.activitys.home.MainFragmentActivity;
import com.misavan.jiebuy.ui.activitys.order.OrderInfoActivity;
import com.misavan.jiebuy.ui.activitys.web.WebViewActivity;
import com.misavan.jiebuy.ui.servers.OtherPhone;
import com.misavan.xjwifi.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.CimServer;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SysMessageListActivityTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void stopChat() {
		// OtherPhone keeps the chat services it started in a static list; destroying them after
		// each test keeps one test's socket service from running into the next.
		OtherPhone.stopServices();
	}

	@Test
	public void systemMessagesOpenTheirOrderOrPageAndCanBeDeleted() throws Exception {
		MainFragmentActivity main = OtherPhone.signIn("13800000001", "123456").get();
		UserInfo me = new CacheManager().getUserInfo();
		CimServer.sysMessage(me.getId(), 50, 5000000001L, "订单消息", "您的订单已发货", "");
		// The {sessionId} placeholder in this link must come back in the opened page's url as
		// sessionId= followed by the user's session id.
		CimServer.sysMessage(me.getId(), 60, 0, "社区新闻", "解放碑周末有灯会", "http://portal.example:86/app/community_news.html?{sessionId}");

		// The messages tab lists the system messages as one conversation; it opens their list.
		main.findViewById(R.id.tab_4).performClick();
		idle(200);
		ListView chats = (ListView) main.findViewById(R.id.message_node_list);
		int row = -1;
		// Polls up to 100 rounds of 50 ms for the conversation row whose chat type is 74 and whose
		// last text is the news message; if it never appears, row stays -1.
		for (int i = 0; i < 100 && row < 0; i++) {
			idle(50);
			for (int p = 0; p < chats.getCount(); p++) {
				UserChat chat = (UserChat) ((TreeNode) chats.getItemAtPosition(p)).getData();
				if (chat.getUcChatType() == 74 && "解放碑周末有灯会".equals(chat.getUcLastMessageText())) {
					row = p;
				}
			}
		}
		// The click passes a null view; only the position reaches the list's listener.
		chats.performItemClick(null, row, 0);
		SysMessageListActivity screen = Robolectric.buildActivity(SysMessageListActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		idle(200);
		// The message list belongs to the ListFragment placed in R.id.content, so it is reached
		// through the fragment manager.
		ListView list = ((ListFragment<?>) screen.getSupportFragmentManager().findFragmentById(R.id.content)).getmListView();
		int news = position(list, "解放碑周末有灯会");
		int order = position(list, "您的订单已发货");

		list.performItemClick(null, order, 0);
		Intent orderInfo = shadowOf(screen).getNextStartedActivity();
		assertEquals(OrderInfoActivity.class.getName(), orderInfo.getComponent().getClassName());
		// The order id pushed with the first message must arrive as the orderId extra; the default
		// 0 would mean it is missing.
		assertEquals(5000000001L, orderInfo.getLongExtra("orderId", 0));
		list.performItemClick(null, news, 0);
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://portal.example:86/app/community_news.html?sessionId=" + me.getSessionId(), page.getStringExtra("url"));

		// A long press deletes a message after the user confirms.
		list.getOnItemLongClickListener().onItemLongClick(list, null, news, 0);
		// The delete only happens after submit_butt in the confirmation dialog is clicked.
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.submit_butt).performClick();
		idle(200);
		// The pressed news message is gone, while the order message must still be listed.
		assertEquals(-1, position(list, "解放碑周末有灯会"));
		assertTrue(position(list, "您的订单已发货") >= 0);
	}

	/** The list position of the message with this content, -1 if not listed. */
	private static int position(ListView list, String content) {
		// Scans every position and skips items that are not SysMessage, so rows of other types
		// never match; the first match wins.
		for (int p = 0; p < list.getCount(); p++) {
			Object item = list.getItemAtPosition(p);
			if (item instanceof SysMessage && content.equals(((SysMessage) item).getContent())) {
				return p;
			}
		}
		return -1;
	}
}

/*
 * Opens screens of the com.misavan.xjwifi package under Robolectric, each after OrderScreens.login
 * and against a StandInServer started once for the class. Most tests build a screen with open,
 * which runs setup and idles so server replies are handled, then use shows to assert that a view
 * from that screen's layout is present and visible. Several go further: badges on the mine tab,
 * the profile photo count, the fixed chat rows and the long-press dialog, receiver cleanup, nearby
 * users, the call log served by CallLogProvider, the 140-character share limit, and a failed web
 * sign-in leaving the share row unbound.
 */
package com.misavan.xjwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.UserChat;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.db.DatabaseHelper;
import com.misavan.jiebuy.data.net.socket.ChatMsgEntity;
import com.misavan.jiebuy.data.vo.UserInfo;
import com.misavan.jiebuy.ui.activitys.appointment.Device;
import com.misavan.jiebuy.ui.activitys.common.tableUI.UITableView;
import com.misavan.jiebuy.ui.activitys.common.tree.TreeNode;
import com.misavan.jiebuy.ui.activitys.order.OrderScreens;
import com.misavan.xjwifi.ui.chat.ChatRecordListActivity;
import com.misavan.xjwifi.ui.dial.DialActivity;
import com.misavan.xjwifi.ui.dial.PhoneRecordsActivity;
import com.misavan.xjwifi.ui.home.ChatRecordActivity;
import com.misavan.xjwifi.ui.home.MineActivity;
import com.misavan.xjwifi.ui.login.BindPhoneActivity;
import com.misavan.xjwifi.ui.login.FindPwdActivity;
import com.misavan.xjwifi.ui.login.SetPwdActivity;
import com.misavan.xjwifi.ui.mine.AccountManagerActivity;
import com.misavan.xjwifi.ui.mine.MineInfoActivity;
import com.misavan.xjwifi.ui.set.InviteActivity;
import com.misavan.xjwifi.ui.set.ShareSetActivity;
import com.misavan.xjwifi.ui.set.SoundSetActivity;
import com.misavan.xjwifi.ui.weibo.tx.ReAddActivity;
import com.misavan.xjwifi.ui.weibo.tx.TencentAuthorize;
import com.misavan.xjwifi.ui.weibo.xl.SinaShareActivity;
import com.misavan.xjwifi.wxapi.WXEntryActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The older version's mine tab, account, settings, phone, share and chat screens open, each showing its own layout. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void login() throws Exception {
		// Logs in before every test, so every screen finds a signed-in user in the cache.
		OrderScreens.login();
	}

	@Test
	public void loginScreensOpen() throws Exception {
		shows(open(BindPhoneActivity.class, new Intent()), R.id.write_validate);
		// SetPwdActivity is given the phone number it sets a password for through the phoneNumber
		// extra.
		shows(open(SetPwdActivity.class, new Intent().putExtra("phoneNumber", "13800000001")), R.id.write_pwd_again);
		shows(open(FindPwdActivity.class, new Intent()), R.id.regist_one_img);
	}

	@Test
	public void settingsScreensOpen() throws Exception {
		shows(open(InviteActivity.class, new Intent()), R.id.contactListview);
		shows(open(ShareSetActivity.class, new Intent()), R.id.uitableview3);
		shows(open(SoundSetActivity.class, new Intent()), R.id.table_off_on);
		Bundle url = new Bundle();
		url.putString("url", "http://phoneservice.example/web/account.html");
		url.putString("title", "账户管理");
		// AccountManagerActivity reads url and title from the Bundle under bundleUrl; only its web
		// container is checked, not the page.
		shows(open(AccountManagerActivity.class, new Intent().putExtra("bundleUrl", url)), R.id.lin_webview);
	}

	@Test
	public void mineTabOpens() throws Exception {
		MineActivity mine = open(MineActivity.class, new Intent());
		shows(mine, R.id.uitableview3);
		// The nickname comes from the profile of the account that login signed in.
		assertEquals("张三", ((TextView) mine.findViewById(R.id.nickName_text)).getText().toString());
		// 张三 holds a member card and coupons, so both rows show their badge.
		UITableView table = (UITableView) mine.findViewById(R.id.uitableview1);
		// Rows 1 and 2 are the ones expected to carry a badge; the expression yields null, not
		// false, until both itemCount views are shown.
		OrderScreens.waitFor(() -> table.getRowView().get(1).findViewById(R.id.itemCount).isShown()
				&& table.getRowView().get(2).findViewById(R.id.itemCount).isShown() ? true : null);
	}

	@Test
	public void mineInfoOpensWithTheUsersProfile() throws Exception {
		MineInfoActivity info = open(MineInfoActivity.class, new Intent());
		shows(info, R.id.photo_grid_view);
		assertEquals("张三", ((TextView) info.findViewById(R.id.nick_name_text)).getText().toString());
		// 张三's two photos, then the add tile.
		assertEquals(3, ((GridView) info.findViewById(R.id.photo_grid_view)).getAdapter().getCount());
	}

	@Test
	public void chatTabOpensWithItsFixedRowsFirst() throws Exception {
		// 张三's recent chat with 李四, as a message stores it.
		ChatMsgEntity last = new ChatMsgEntity();
		last.setName("李四");
		last.setText("你好");
		// Stores a recent chat for the signed-in user, so the tab has one row after its fixed
		// rows.
		DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).updateCimlately(
				new CacheManager().getUserInfo().getId(), 2147483702L, last, 0);
		ChatRecordActivity chat = open(ChatRecordActivity.class, new Intent());
		shows(chat, R.id.message_node_list);
		ListView list = (ListView) chat.findViewById(R.id.message_node_list);
		// Three fixed rows come first and the stored chat follows, which makes position 3 the
		// recent chat pressed below.
		String[] fixed = { "WiFi聊天", "网络电话", "系统消息", "李四" };
		for (int i = 0; i < fixed.length; i++) {
			UserChat row = (UserChat) ((TreeNode) list.getAdapter().getItem(i)).getData();
			assertEquals(fixed[i], row.getUcChatName());
		}
		// A long press on the recent chat opens its delete dialog and takes the press, so no tap
		// opens the chat beside it.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0));
		// The dialog must be the chat delete dialog, identified by its chat_delete_btn.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.chat_delete_btn));
		// Closing the tab stops its system-message receiver.
		int receivers = Shadows.shadowOf(chat.getApplication()).getRegisteredReceivers().size();
		// A second instance that is set up and then destroyed must leave the receiver count as it
		// was, so whatever it registers it also unregisters.
		Robolectric.buildActivity(ChatRecordActivity.class, new Intent()).setup().destroy();
		assertEquals(receivers, Shadows.shadowOf(chat.getApplication()).getRegisteredReceivers().size());
	}

	@Test
	public void chatFriendsListTheUsersNearby() throws Exception {
		// Locating also reports the phone's position; the others are where they last reported.
		Device.logInAndLocate("13800000001", "123456");
		ChatRecordListActivity friends = open(ChatRecordListActivity.class, new Intent());
		// Waits until the paging adapter holds two users, since the list fills only after the
		// server replies.
		OrderScreens.waitFor(() -> friends.getPagingAdapter().getCount() == 2 ? true : null);
		shows(friends, R.id.comment_listview);
		// The first row is expected to hold the nearest user.
		UserInfo nearest = (UserInfo) ((TreeNode) friends.getPagingAdapter().getItem(0)).getData();
		assertEquals("王小美", nearest.getName());
	}

	@Test
	public void phoneScreensOpenWithTheirTabs() throws Exception {
		DialActivity dial = open(DialActivity.class, new Intent());
		// The three views checked next come from different tabs; all being shown requires the
		// pager to keep every page attached.
		shows(dial, R.id.tab_pager);
		// The pager keeps all three tabs: the dial pad, the contacts to invite and the account.
		shows(dial, R.id.dial_show_number);
		shows(dial, R.id.contact_search);
		shows(dial, R.id.uitableview2);
		// Registers CallLogProvider under the call log authority, so the records screen reads its
		// single row.
		Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
		PhoneRecordsActivity records = open(PhoneRecordsActivity.class, new Intent().putExtra("number", "13800000002"));
		shows(records, R.id.records_listview);
		// The number is both in the extra and in the provider's row, and the screen must show it
		// in item_number.
		assertEquals("13800000002", ((TextView) records.findViewById(R.id.item_number)).getText().toString());
	}

	@Test
	public void shareScreensOpen() throws Exception {
		shows(open(ReAddActivity.class, new Intent().putExtra("content", "小九推荐")), R.id.wb_content);
		shows(open(SinaShareActivity.class, new Intent().putExtra("description", "小九推荐")), R.id.send_circleprogress);
		// WeChat's callback has no layout: it hands WeChat's intent on, and with no WeChat nothing comes.
		assertFalse(open(WXEntryActivity.class, new Intent()).isFinishing());
	}

	@Test
	public void typingPastTheWeiboLimitKeeps140CharactersAndTheCursorAtTheEnd() throws Exception {
		// Both share screens use wb_content for their text and must enforce the same limit.
		for (Activity share : new Activity[] {
				open(ReAddActivity.class, new Intent().putExtra("content", "小九推荐")),
				open(SinaShareActivity.class, new Intent().putExtra("description", "小九推荐")) }) {
			EditText text = (EditText) share.findViewById(R.id.wb_content);
			text.setText("好".repeat(140));
			text.setSelection(140);
			// The text holds exactly 140 characters with the cursor at the end, so appending one
			// more must trigger the limit: a toast, the text cut back to 140 and the cursor kept
			// at 140.
			text.getText().append("!");
			assertEquals("最多可输入140字符", ShadowToast.getTextOfLatestToast());
			assertEquals("好".repeat(140), text.getText().toString());
			assertEquals(140, text.getSelectionStart());
		}
	}

	@Test
	public void tencentWeiboBindingOpensItsWebSignIn() throws Exception {
		// No Tencent Weibo app: the share settings' row opens the web sign-in, whose page can't load here.
		ShareSetActivity shareSet = open(ShareSetActivity.class, new Intent());
		UITableView table = (UITableView) shareSet.findViewById(R.id.uitableview3);
		// Row 0 of the share settings table is the binding row; its click starts the sign-in
		// screen for a result.
		table.getRowView().get(0).performClick();
		ShadowActivity.IntentForResult signIn = Shadows.shadowOf(shareSet).getNextStartedActivityForResult();
		TencentAuthorize authorize = Robolectric.buildActivity(TencentAuthorize.class, signIn.intent).setup().get();
		WebView page = (WebView) authorize.findViewById(R.id.tencent_auth_webview);
		shows(authorize, R.id.tencent_auth_webview);
		// Simulates a failed page load by calling the WebViewClient's onReceivedError for the last
		// loaded url.
		Shadows.shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED",
				Shadows.shadowOf(page).getLastLoadedUrl());
		assertEquals("授权认证失败", ShadowToast.getTextOfLatestToast());
		assertTrue(authorize.isFinishing());
		// Hands the sign-in screen's result code back to the settings screen with no data; the row
		// must then still read 未绑定.
		Shadows.shadowOf(shareSet).receiveResult(signIn.intent, Shadows.shadowOf(authorize).getResultCode(), null);
		assertEquals("未绑定", ((TextView) table.getRowView().get(0).findViewById(R.id.subtitle)).getText().toString());
	}

	/** The phone's call log: one outgoing call to 13800000002. */
	public static class CallLogProvider extends ContentProvider {

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// query ignores its arguments and returns a new one-row cursor on every call, with the
			// columns in this order and the duration given as the string "62".
			MatrixCursor calls = new MatrixCursor(new String[] { CallLog.Calls.DATE, CallLog.Calls.NUMBER,
					CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls._ID, CallLog.Calls.DURATION });
			calls.addRow(new Object[] { 1700000000000L, "13800000002", CallLog.Calls.OUTGOING_TYPE, "李四", 1, "62" });
			return calls;
		}

		@Override
		public boolean onCreate() {
			// Returning true from onCreate tells the framework that the provider loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes are not supported: insert returns null, while delete and update report 0 rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
		// setup takes the activity through create, start and resume and makes it visible; the 100
		// ms idle lets posted work and server replies run before any check.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		OrderScreens.idle(100);
		return activity;
	}

	private static void shows(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		// isShown is true only if the view and every ancestor are visible and attached to a
		// window, which is stricter than checking the view's own visibility.
		assertTrue(view.isShown());
	}
}

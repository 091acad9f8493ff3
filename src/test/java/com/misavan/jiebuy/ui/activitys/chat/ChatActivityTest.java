/*
 * Tests the chat screen between the signed-in user and a second user played by OtherPhone, which
 * reads the pushes the chat sends it and sends messages and files back. Each test signs in and
 * opens ChatActivity with the partner's id and name. New lines are counted against opened, the
 * line count at opening, because lines from earlier tests stay in the app's database. last polls
 * until the expected count is reached and the newest line was either received or has left the
 * sending state. The tests cover text both ways, voice and pictures through the file service, the
 * chat after pulling older lines, a chat with oneself, and recordings that are too short or
 * cancelled.
 */
package com.misavan.jiebuy.ui.activitys.chat;

import static com.misavan.jiebuy.ui.servers.OtherPhone.chatLines;
import static com.misavan.jiebuy.ui.servers.OtherPhone.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.data.net.socket.ChatMsgEntity;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.jiebuy.ui.activitys.my.userinfo.MyUserInfoActivity;
import com.misavan.jiebuy.ui.servers.OtherPhone;
import com.misavan.xjwifi.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	private static StandInServer server;
	/**
	 * The chat's line count when it was opened; open sets it, and a test that builds its own
	 * controller must set it itself, because last and the count assertions add to it.
	 */
	private static int opened;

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
		// Runs after every test, including a failed one, so OtherPhone's services do not carry
		// over into the next test.
		OtherPhone.stopServices();
	}

	@Test
	public void textMessagesGoBothWays() throws Exception {
		OtherPhone.signIn("13800000001", "123456");
		// The signed-in user's id, read from the cache filled by the sign-in; the partner
		// addresses its replies to it.
		long me = new CacheManager().getUserInfo().getId();
		OtherPhone lisi = new OtherPhone("13800000002", "abc888");
		ChatActivity chat = open(lisi.userId, "李四");

		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("晚上一起吃火锅?");
		chat.findViewById(R.id.btn_send).performClick();
		idle(50);
		// Takes the partner's next push matching type="message"; its body must be the exact text
		// typed.
		String push = lisi.next("type=\"message\"");
		assertEquals("晚上一起吃火锅?", OtherPhone.body(push));
		// The sender element must carry this user's id and the user's name written as numeric
		// character references.
		assertTrue(push, push.contains("<user id=\"" + me + "\" name=\"&#24352;&#19977;\"/>"));
		ChatMsgEntity sent = last(chat, 1);
		// last returned once the state left 0, and here it must be exactly 1; getMsgType false
		// marks the outgoing line, in contrast to the received line checked below.
		assertEquals(1, sent.getMessageState());
		assertFalse(sent.getMsgType());

		// Type 1 is the one used for text here; the line it produces must show getMsgType true.
		lisi.sendMessage(me, 1, "李四", "好的，七点见");
		ChatMsgEntity received = last(chat, 2);
		assertEquals("好的，七点见", received.getText());
		assertTrue(received.getMsgType());
		lisi.close();
	}

	@Test
	public void voiceAndPictureGoThroughTheFileService() throws Exception {
		OtherPhone.signIn("13800000001", "123456");
		long me = new CacheManager().getUserInfo().getId();
		OtherPhone lisi = new OtherPhone("13800000002", "abc888");
		ChatActivity chat = open(lisi.userId, "李四");

		// Hold "按住 说话" for about three seconds and let go.
		chat.findViewById(R.id.addSound).performClick();
		View talk = chat.findViewById(R.id.sound_butt);
		// DOWN at y=300 on the talk button starts recording, and UP at the same point 2600 ms
		// later ends it; that is long enough to pass the length check that a one-second press
		// fails in the last test.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		idle(2600);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 2600, MotionEvent.ACTION_UP, 10, 300, 0));
		// The voice push is type 76 with a comma-separated body: field 0 is what the partner
		// downloads the clip by, and field 2 is the length, which must equal the sent line's
		// getSoundTime.
		String[] voice = OtherPhone.body(lisi.next("type=\"76\"")).split(",");
		ChatMsgEntity sent = last(chat, 1);
		assertTrue(sent.getSoundTime() > 2);
		assertEquals(String.valueOf(sent.getSoundTime()), voice[2]);
		// The partner's download must be byte-for-byte the file the recording was saved to.
		assertArrayEquals(Files.readAllBytes(new File(sent.getFileName()).toPath()), lisi.download(voice[0]));
		// Position of this user's own voice line, the last line before the partner's clip arrives.
		int mine = chatLines(chat).size() - 1;

		// A clip that cannot be fetched (the service has no such file) leaves the others playable,
		// and a clip played to its end can be played again.
		lisi.sendMessage(me, 76, "李四", "no-such-file,no-such-file,3");
		last(chat, 2);
		// The clip that cannot be fetched is tapped first, at mine + 1, and given 500 ms before
		// the own clip is played.
		tapVoice(chat, mine + 1);
		idle(500);
		// Two rounds, so the second proves that a clip played to its end can start again.
		for (int play = 0; play < 2; play++) {
			ImageView playing = tapVoice(chat, mine);
			// While playing, the icon is an AnimationDrawable; the inner loop waits up to 100
			// idles of 50 ms for it to be replaced when the clip ends.
			assertTrue(playing.getDrawable() instanceof AnimationDrawable);
			for (int i = 0; i < 100 && playing.getDrawable() instanceof AnimationDrawable; i++) {
				idle(50);
			}
			assertFalse(playing.getDrawable() instanceof AnimationDrawable);
		}

		// A picture from the album, cropped and sent.
		File album = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
		Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(album));
		GridView more = (GridView) chat.findViewById(R.id.more_gridView);
		// Item 1 of the more grid starts the picture pick; the test answers with a result whose
		// imageFilePath points at the red JPEG just written.
		more.performItemClick(null, 1, 1);
		Intent pick = shadowOf(chat).getNextStartedActivity();
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imageFilePath", album.getPath()));
		// The chat then starts the crop screen; it is built from that Intent, and its complete
		// button's result is passed back to the chat.
		Intent cropping = shadowOf(chat).getNextStartedActivity();
		ActivityController<com.misavan.jiebuy.ui.activitys.common.photo.SurfaceViewActivity> crop = Robolectric.buildActivity(
				com.misavan.jiebuy.ui.activitys.common.photo.SurfaceViewActivity.class, cropping).setup();
		crop.get().findViewById(R.id.complete_butt).performClick();
		shadowOf(chat).receiveResult(cropping, shadowOf(crop.get()).getResultCode(), shadowOf(crop.get()).getResultIntent());
		idle(100);
		String img = OtherPhone.body(lisi.next("type=\"1\""));
		// A picture yields two pushes, type 1 and type 30. Field 2 of the type 30 body with its
		// first and last characters removed is the name that the type 1 img tag must carry inside
		// braces.
		String[] face = OtherPhone.body(lisi.next("type=\"30\"")).split(",");
		String name = face[2].substring(1, face[2].length() - 1);
		assertTrue(img, img.startsWith("<img ") && img.contains("name=\"{" + name + "}\""));
		// The partner's download must equal the cropped file whose path the crop Intent carries.
		assertArrayEquals(Files.readAllBytes(new File(cropping.getStringExtra("imageFilePath")).toPath()), lisi.download(face[0]));
		// Three new lines since opening: the voice sent, the voice received, and the picture.
		assertEquals(opened + 3, chatLines(chat).size());
		lisi.close();
	}

	@Test
	public void comingBackAfterPullingOlderLinesShowsTheNewestAgain() throws Exception {
		OtherPhone.signIn("13800000001", "123456");
		long me = new CacheManager().getUserInfo().getId();
		OtherPhone lisi = new OtherPhone("13800000002", "abc888");
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("id", lisi.userId).putExtra("userName", "李四")).setup();
		ChatActivity chat = controller.get();
		// Set by hand because this test builds the controller itself instead of calling open.
		opened = chatLines(chat).size();
		for (int i = 1; i <= 12; i++) {
			lisi.sendMessage(me, 1, "李四", "第" + i + "条");
		}
		// Waits until all twelve messages have been received.
		last(chat, 12);
		// Back from another screen the chat reads the newest page; the user pulls the older lines.
		controller.pause().stop().restart().start().resume();
		PullToRefreshListView list = (PullToRefreshListView) chat.findViewById(R.id.listview);
		// The list is scrolled to the top so the drag below is taken as a pull for older lines.
		list.refreshableView.setSelection(0);
		idle(50);
		// DOWN, two MOVE events down to y=900, then UP make one long downward drag that starts at
		// the top.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 900, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 900, 0));
		// Polls up to 40 idles of 50 ms until more than 10 lines show.
		for (int i = 0; i < 40 && chatLines(chat).size() <= 10; i++) {
			idle(50);
		}
		assertTrue(chatLines(chat).size() > 10);

		// Coming back again must put the newest line last, rather than keep the older lines that
		// were pulled in.
		controller.pause().stop().restart().start().resume();
		List<ChatMsgEntity> lines = chatLines(chat);
		assertEquals("第12条", lines.get(lines.size() - 1).getText());
		lisi.close();
	}

	@Test
	public void aChatWithOneselfOpensTheOwnProfileInstead() throws Exception {
		OtherPhone.signIn("13800000001", "123456");
		long me = new CacheManager().getUserInfo().getId();
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class,
				new Intent().putExtra("id", me).putExtra("userName", "张三")).create();
		assertTrue(controller.get().isFinishing());
		assertEquals(MyUserInfoActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		// destroy ends the lifecycle that create began.
		controller.destroy();
	}

	@Test
	public void aRecordingOfTwoSecondsOrLessOrCancelledIsNotSent() throws Exception {
		OtherPhone.signIn("13800000001", "123456");
		// No OtherPhone is signed in for this id, so the test checks only what the chat shows.
		ChatActivity chat = open(2147483702L, "李四");
		chat.findViewById(R.id.addSound).performClick();
		View talk = chat.findViewById(R.id.sound_butt);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
		idle(1000);
		// A hold of 1000 ms must end in the not_Lessthan_two toast and add no line.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 10, 300, 0));
		idle(600);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.not_Lessthan_two), ShadowToast.getTextOfLatestToast());
		assertEquals(opened, chatLines(chat).size());

		// A press the system cancels ends the recording too, and sends nothing.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_DOWN, 10, 300, 0));
		idle(2600);
		// CANCEL after 2600 ms ends the recording, adds no line, and must put the button back to
		// the press_talk label.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 4600, MotionEvent.ACTION_CANCEL, 10, 300, 0));
		idle(600);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.press_talk), ((Button) talk).getText().toString());
		assertEquals(opened, chatLines(chat).size());
	}

	/** Taps the voice line at position and gives the image that shows whether it plays. */
	private static ImageView tapVoice(ChatActivity chat, int position) {
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.listview)).refreshableView;
		ListAdapter adapter = list.getAdapter();
		// The list may be wrapped to carry its header; unwrapping keeps position aligned with the
		// chat lines.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// A fresh row view is made for the position, so the ImageView returned is that row's own
		// and its drawable can be checked directly.
		View row = adapter.getView(position, null, list);
		row.findViewById(R.id.tv_soundTime).performClick();
		return (ImageView) row.findViewById(R.id.tv_chatsound);
	}

	/** Opens the chat as a user's profile does (OhterUserInfoActivity.startChat). */
	static ChatActivity open(long id, String userName) {
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("userName", userName);
		intent.putExtra("logo", 0L);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		// Recorded here so that last and the count assertions measure only lines added after
		// opening.
		opened = chatLines(chat).size();
		return chat;
	}

	/**
	 * The newest line of the chat once it shows count lines more than when it opened (earlier
	 * tests' lines stay in the app's database) and the newest is no longer sending.
	 */
	static ChatMsgEntity last(ChatActivity chat, int count) throws InterruptedException {
		// count becomes an absolute line count: with opened 5 and count 2, it waits for 7 lines.
		count += opened;
		List<ChatMsgEntity> lines = chatLines(chat);
		// Up to 200 idles of 50 ms; the newest line qualifies once it is a received line
		// (getMsgType true) or its state has left 0.
		for (int i = 0; i < 200 && !(lines.size() >= count && (lines.get(lines.size() - 1).getMsgType()
				|| lines.get(lines.size() - 1).getMessageState() != 0)); i++) {
			idle(50);
			lines = chatLines(chat);
		}
		// An exact count: a wait that timed out, or extra lines, fail here.
		assertEquals(count, lines.size());
		return lines.get(lines.size() - 1);
	}
}

/*
 * Runs the user-info screen through one scenario against a StandInServer started for the class. It
 * edits the signature through ModifyInfoActivity, adds a photo through the album and crop steps,
 * and makes another photo the head image. It uses Device's login and wait helpers, and every
 * result is handed back to the screen by hand with receiveResult. It ends by logging in again and
 * reading the cached user info, so the last checks cover what the server kept and not only what
 * the screen showed.
 */
package com.misavan.jiebuy.ui.activitys.my.userinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.jiebuy.ui.activitys.appointment.Device;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MyUserInfoActivityTest {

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
	public void theUserChangesHisSignatureAddsAPhotoAndMakesAnotherOneHisHeadImage() throws Exception {
		Device.logInAndLocate("13800000001", "123456");
		MyUserInfoActivity me = Robolectric.buildActivity(MyUserInfoActivity.class, new Intent()).setup().get();
		// A credit value of "120" shows that the user's info has loaded from the server.
		Device.waitFor(() -> "120".equals(text(me, R.id.credit_text)));

		// 个性签名
		me.findViewById(R.id.sign_name_btn).performClick();
		Intent edit = shadowOf(me).getNextStartedActivityForResult().intent;
		Activity modify = Robolectric.buildActivity(ModifyInfoActivity.class, edit).setup().get();
		((EditText) modify.findViewById(R.id.modify_edit)).setText("周末去南山爬山");
		modify.findViewById(R.id.save_butt).performClick();
		Device.waitFor(() -> modify.isFinishing());
		// No result data is passed back, so the signature the screen then shows is not read from
		// this intent.
		shadowOf(me).receiveResult(edit, shadowOf(modify).getResultCode(), null);
		assertEquals("周末去南山爬山", text(me, R.id.sign_name_text));

		// The add tile after the two photos: album, crop, upload, and the wall is saved with it.
		GridView wall = (GridView) me.findViewById(R.id.photo_grid_view);
		// Position 2 is the add tile after the two existing photos; the row view is null and the
		// id is 0.
		wall.performItemClick(null, 2, 0);
		// Lets the main looper run so the chooser dialog is shown before the test reads it.
		Device.idle(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.album_btn).performClick();
		Intent pick = shadowOf(me).getNextStartedActivityForResult().intent;
		// Returning an album path makes the screen start the crop step next.
		shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("imageFilePath", "/sdcard/DCIM/b.jpg"));
		Intent crop = shadowOf(me).getNextStartedActivityForResult().intent;
		// Writes the file the crop step would produce at the screen's image path, so the upload
		// that follows has content to send.
		Files.write(new File(me.getImageFilePath()).toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, 4, 5, 6 });
		shadowOf(me).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("ok", true));
		// Four items: the two earlier photos, the new one and the add tile.
		Device.waitFor(() -> wall.getAdapter().getCount() == 4);
		// The uploaded photo's id sits at position 2, just before the add tile.
		long added = (Long) wall.getAdapter().getItem(2);

		// A long press on the second photo, "设为头像".
		wall.getOnItemLongClickListener().onItemLongClick(wall, null, 1, 0);
		Device.idle(100);
		ShadowDialog.getLatestDialog().findViewById(R.id.setphoto_btn).performClick();
		// The chosen photo moves to the front of the wall.
		Device.waitFor(() -> (Long) wall.getAdapter().getItem(0) == 2147483802L);

		// The next login brings back what the server keeps.
		Device.logInAndLocate("13800000001", "123456");
		List<Long> photos = new CacheManager().getUserInfo().getPhotos();
		// The head photo comes first, then the other earlier photo, then the one added in this
		// test.
		assertEquals(Arrays.asList(2147483802L, 2147483801L, added), photos);
		assertEquals("周末去南山爬山", new CacheManager().getUserInfo().getSignature());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

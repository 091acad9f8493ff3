/*
 * Submits an evaluation with one photo for a received order and reads it back from the shop's
 * review list. The screen opens with the orderId and refStatus extras. A photo is chosen through
 * the album dialog, SelectImageActivity and the crop step, whose output file the test writes
 * itself, and the upload is awaited through the progress dialog. After the text and rating are
 * committed, ShopBill.getEvaluateList is called directly to check that the newest review has the
 * content, the order id and the uploaded photo.
 */
package com.misavan.jiebuy.ui.activitys.order;

import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.login;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.progressText;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.started;
import static com.misavan.jiebuy.ui.activitys.order.OrderScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.RatingBar;

import com.misavan.jiebuy.bl.bill.ShopBill;
import com.misavan.jiebuy.bl.vo.AppraiseInfo;
import com.misavan.jiebuy.ui.activitys.common.selectimage.SelectImageActivity;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OrderCommentActivityTest {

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
	public void aRatingWithAPhotoShowsInTheShopsReviews() throws Exception {
		login();
		// The received 豌杂面 order at 花市豌杂面 waits for its evaluation.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCommentActivity.class);
		intent.putExtra("orderId", 6000000001L);
		intent.putExtra("refStatus", 5);
		OrderCommentActivity comment = Robolectric.buildActivity(OrderCommentActivity.class, intent).setup().get();

		// A photo picked from the album and cropped.
		comment.findViewById(R.id.iv_photo1).performClick();
		// Polls until the photo chooser dialog has been created; null keeps waitFor polling.
		waitFor(() -> ShadowDialog.getLatestDialog() != null ? true : null);
		ShadowDialog.getLatestDialog().findViewById(R.id.album_btn).performClick();
		Intent album = started(comment);
		assertEquals(SelectImageActivity.class.getName(), album.getComponent().getClassName());
		// A real temporary file, so the picked path points to something that exists.
		File picked = File.createTempFile("photo", ".jpg");
		shadowOf(comment).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("imageFilePath", picked.getPath()));
		Intent crop = started(comment);
		// The crop intent carries the picked path under "odlImageFilePath" and its output path
		// under "imageFilePath".
		assertEquals(picked.getPath(), crop.getStringExtra("odlImageFilePath"));
		File cropped = new File(crop.getStringExtra("imageFilePath"));
		// The crop output's directory may not exist yet, and Files.write throws
		// NoSuchFileException when the parent is missing.
		cropped.getParentFile().mkdirs();
		Files.write(cropped.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
		shadowOf(comment).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("ok", true));
		// Uploading...
		waitFor(() -> progressText());
		// Waits for the progress text, then until the latest dialog is no longer showing, which
		// marks the end of the upload.
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing() ? null : true);

		((EditText) comment.findViewById(R.id.et_comment)).setText("面条筋道，豌杂很香");
		((RatingBar) comment.findViewById(R.id.rating)).setRating(4);
		comment.findViewById(R.id.btn_commit).performClick();
		// The screen finishes once the server has accepted the evaluation.
		waitFor(() -> comment.isFinishing() ? true : null);
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

		// Index 0 is the newest review, which should be the one just committed.
		AppraiseInfo review = reviews(3000000002L).get(0);
		assertEquals("面条筋道，豌杂很香", review.getContent());
		assertEquals(6000000001L, review.getOrderId());
		assertEquals(1, review.getPhotos().size());
		// The uploaded photo's id is larger than any int value.
		assertTrue(review.getPhotos().get(0) > Integer.MAX_VALUE);
	}

	/** The shop's reviews, newest first, as its review tab reads them. */
	@SuppressWarnings("unchecked")
	private static List<AppraiseInfo> reviews(long shopId) throws Exception {
		// Java does not allow arrays of a generic type, so a raw array is used, hence the
		// unchecked warning.
		final List<AppraiseInfo>[] list = new List[1];
		// A Handler built without a looper uses the calling thread's looper, which Robolectric
		// runs as the main looper.
		new ShopBill().getEvaluateList(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The reviews arrive under the "datalist" key of the message's bundle.
				list[0] = (List<AppraiseInfo>) msg.getData().getSerializable("datalist");
			}
		}, shopId, 1, 4, 0, 0, 10);
		// waitFor returns the first value other than null, which here is the list the handler
		// stored.
		return waitFor(() -> list[0]);
	}
}

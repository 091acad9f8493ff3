package com.misavan.jiebuy.ui.activitys.appointment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.AppointmentInfo;
import com.misavan.jiebuy.bl.vo.CommentInfo;
import com.misavan.jiebuy.ui.activitys.common.chatpull.PullToRefreshListView;
import com.misavan.xjwifi.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppointmentDetailsTest {

	/**
	 * Shared by both tests, so server state persists between them; the first test withdraws at its
	 * end, which leaves the joined count back at 1.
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
	public void aUserSignsUpFavoursCommentsReportsAndWithdraws() throws Exception {
		Device.logInAndLocate("13800000001", "123456");
		AppointmentDetails details = open("观音桥吃九宫格");
		Button signUp = (Button) details.findViewById(R.id.btn_sign_up);
		TextView joined = (TextView) details.findViewById(R.id.tv_sign_up);
		// Waiting for 报名 with a count of 1 ensures the details have loaded before the first tap.
		Device.waitFor(() -> "报名".equals(signUp.getText().toString()) && "1".equals(joined.getText().toString()));

		signUp.performClick();
		Device.waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()) && "2".equals(joined.getText().toString()));
		assertEquals("已报名", signUp.getText().toString());

		details.findViewById(R.id.ib__nav_collect).performClick();
		Device.waitFor(() -> details.isCollect);

		details.findViewById(R.id.btn_comment).performClick();
		((EditText) details.findViewById(R.id.et_comment)).setText("算我一个，几点集合？");
		details.findViewById(R.id.btn_send).performClick();
		Device.waitFor(() -> Device.rows(details).size() == 1);
		// The new comment is the only row, and it is credited to 张三, the name of the logged-in
		// account.
		assertEquals("算我一个，几点集合？", ((CommentInfo) Device.rows(details).get(0)).getaComtContent());
		assertEquals("张三", ((CommentInfo) Device.rows(details).get(0)).getUserName());
		TextView count = (TextView) details.findViewById(R.id.tv_comments_num);
		Device.waitFor(() -> "共1条评论".equals(count.getText().toString()));

		details.findViewById(R.id.mBtn_report).performClick();
		ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
		// Picks the reason at position 1, the second entry in the dialog's list.
		reasons.performItemClick(null, 1, 1);
		Device.waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

		// Once signed up, the same button withdraws, so the count drops from 2 back to 1.
		signUp.performClick();
		Device.waitFor(() -> "取消报名成功".equals(ShadowToast.getTextOfLatestToast()) && "1".equals(joined.getText().toString()));
		assertEquals("报名", signUp.getText().toString());
	}

	@Test
	public void aManCannotSignUpForAnActivityForWomen() throws Exception {
		Device.logInAndLocate("13800000001", "123456");
		AppointmentDetails details = open("朝天门K歌");
		Button signUp = (Button) details.findViewById(R.id.btn_sign_up);
		Device.waitFor(() -> "报名".equals(signUp.getText().toString()));
		signUp.performClick();
		Device.waitFor(() -> "该活动只限女士参加".equals(ShadowToast.getTextOfLatestToast()));
		// The button still reads 报名, so the refusal changed nothing.
		assertEquals("报名", signUp.getText().toString());
	}

	/** Taps the activity's row in "附近活动" (FriendFragment's first shortcut). */
	static AppointmentDetails open(String title) throws Exception {
		Intent intent = new Intent().putExtra(AppointmentListActivity.EXTRA_APPO_TYPE, 1);
		AppointmentListActivity nearby = Robolectric.buildActivity(AppointmentListActivity.class, intent).setup().get();
		// At least 3 rows means the list has loaded; the title searched for below must be among
		// them.
		Device.waitFor(() -> Device.rows(nearby).size() >= 3);
		List<Object> rows = Device.rows(nearby);
		int row = 0;
		// There is no bound: a missing title runs past the end and throws
		// IndexOutOfBoundsException.
		while (!((AppointmentInfo) rows.get(row)).getTitle().equals(title)) {
			row++;
		}
		ListView list = ((PullToRefreshListView) nearby.findViewById(R.id.ref_list_view)).refreshableView;
		// Adapter positions count header views: with 1 header, data row 2 is position 3.
		int position = row + list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		Intent open = Device.opened(AppointmentDetails.class);
		assertTrue(open != null);
		// Built from the captured intent so the details screen gets exactly the extras the list
		// sent.
		return Robolectric.buildActivity(AppointmentDetails.class, open).setup().get();
	}
}

package com.misavan.jiebuy.ui.activitys.appointment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.misavan.jiebuy.bl.vo.AppointmentInfo;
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

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppointmentModifyTest {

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
	public void thePublisherPicksAParticipantEditsAndClosesHisActivity() throws Exception {
		Device.logInAndLocate("13800000004", "zhao444");
		AppointmentDetails details = AppointmentDetailsTest.open("观音桥吃九宫格");
		Button manage = (Button) details.findViewById(R.id.btn_sign_up);
		// For the publisher the sign-up button reads 活动管理 and opens the sign-up list instead.
		Device.waitFor(() -> "活动管理".equals(manage.getText().toString()));

		// 活动管理: the signed-up users; 王小美 is picked as a participant.
		manage.performClick();
		Intent users = Device.opened(AppointmentSignUpUsers.class);
		Activity signUps = Robolectric.buildActivity(AppointmentSignUpUsers.class, users).setup().get();
		Device.waitFor(() -> Device.rows(signUps).size() == 1);
		assertEquals("王小美", ((AppointmentInfo) Device.rows(signUps).get(0)).getUserName());
		assertEquals(0, ((AppointmentInfo) Device.rows(signUps).get(0)).getJoinUserIsSelected());
		ListView list = ((PullToRefreshListView) signUps.findViewById(R.id.ref_list_view)).refreshableView;
		// The first data row sits after the header views.
		int row = list.getHeaderViewsCount();
		// Clicks accept on a freshly built view of that row; the wait below watches the row's
		// data, which turns from 0 to 1.
		list.getAdapter().getView(row, null, list).findViewById(R.id.btn_accept).performClick();
		Device.waitFor(() -> ((AppointmentInfo) Device.rows(signUps).get(0)).getJoinUserIsSelected() == 1);

		// 编辑: new title and text, 5 more credit.
		details.findViewById(R.id.btn_edit_appo).performClick();
		// Edit is launched for a result, so its intent is taken from the for-result queue.
		Intent edit = shadowOf(details).getNextStartedActivityForResult().intent;
		AppointmentModify modify = Robolectric.buildActivity(AppointmentModify.class, edit).setup().get();
		((EditText) modify.findViewById(R.id.et_title)).setText("观音桥吃九宫格(改到七点)");
		((EditText) modify.findViewById(R.id.et_content)).setText("我免费，其余AA。改到晚上七点，在建新北路店门口集合，不见不散哦");
		((EditText) modify.findViewById(R.id.et_credit)).setText("5");
		modify.findViewById(R.id.btn_commit).performClick();
		Device.waitFor(() -> modify.isFinishing());
		// The two activities were built separately, so the modify screen's result code and intent
		// are fed into details by hand before its fields are checked.
		shadowOf(details).receiveResult(edit, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		assertEquals("观音桥吃九宫格(改到七点)", ((TextView) details.findViewById(R.id.tv_activity_title)).getText().toString());
		// 35 with 5 entered, so the credit shown was 30 before the edit.
		assertEquals("35", ((TextView) details.findViewById(R.id.tv_credit_num)).getText().toString());

		// 关闭活动: after it the activity is gone from the server.
		details.findViewById(R.id.btn_edit_appo).performClick();
		AppointmentModify close = Robolectric.buildActivity(AppointmentModify.class,
				shadowOf(details).getNextStartedActivityForResult().intent).setup().get();
		// The right menu text starts the close; the confirm dialog's submit completes it.
		close.findViewById(R.id.menu_right_text).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit_butt).performClick();
		Device.waitFor(() -> close.isFinishing());
		assertEquals("活动已关闭", ShadowToast.getTextOfLatestToast());
		// A fresh publish list reloads from the server; the no-data layout turning visible marks
		// an empty result.
		Activity mine = Robolectric.buildActivity(MyAppointmentPublish.class).setup().get();
		PullToRefreshListView published = (PullToRefreshListView) mine.findViewById(R.id.ref_list_view);
		Device.waitFor(() -> published.noDataLoadingLayout.getVisibility() == View.VISIBLE);
		assertEquals(0, Device.rows(mine).size());
	}
}

package com.misavan.jiebuy.ui.activitys.order;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.OrderBill;
import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.bl.vo.OrderInfo;
import com.misavan.jiebuy.data.cache.CacheManager;
import com.misavan.xjwifi.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the order tests share: logging in as the seeded user and waiting for the server's answers. */
public final class OrderScreens {

	/** 张三, whose wallet holds 88.5 and whose pay password is 654321. */
	public static void login() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new CacheManager().removeUserInfo(app);
		new UserBill().login(new Handler(), app, "13800000001", "123456");
		waitFor(() -> new CacheManager().getUserInfo() != null ? true : null);
	}

	/** Orders goods of a shop ([{"id":..,"count":..,"type":1}]) as its goods page does; the new order's id. */
	public static long order(long shopId, String products) throws Exception {
		final long[] id = new long[1];
		new OrderBill().createOrder(RuntimeEnvironment.getApplication(), new CacheManager().getUserInfo().getId(), shopId,
				products, 1, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						id[0] = msg.getData().getLong("orderId");
					}
				});
		return waitFor(() -> id[0] > 0 ? id[0] : null);
	}

	/** The order as the app's order query reads it. */
	public static OrderInfo orderInfo(long orderId) throws Exception {
		final OrderInfo[] info = new OrderInfo[1];
		new OrderBill().queryOrder(RuntimeEnvironment.getApplication(), new CacheManager().getUserInfo().getId(), orderId,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						info[0] = (OrderInfo) msg.getData().getSerializable("orderInfoBo");
					}
				});
		return waitFor(() -> info[0]);
	}

	/** Runs the main looper (and lets the app's threads answer) until until gives non-null, for at most 10 s. */
	public static <T> T waitFor(Callable<T> until) throws Exception {
		for (int i = 0; i < 200; i++) {
			T value = until.call();
			if (value != null) {
				return value;
			}
			idle(50);
		}
		throw new AssertionError("the app did not get there");
	}

	/** The next screen activity started, waiting for it. */
	public static Intent started(Activity activity) throws Exception {
		return waitFor(() -> shadowOf(activity).getNextStartedActivity());
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the app's ProgressDialog showing, where failures are written. */
	public static String progressText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.id_tv_loadingmsg);
		return text == null ? null : text.getText().toString();
	}

	public static void idle(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Thread.sleep(millis);
	}

	private OrderScreens() {
	}
}

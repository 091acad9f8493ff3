package com.misavan.jiebuy.ui.activitys.my;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.misavan.jiebuy.bl.bill.UserBill;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Logging in and waiting for the stand-in server's answers, for the wallet screens' tests. */
public final class WalletTestSupport {

	private WalletTestSupport() {
	}

	/** Logs phone in the way LoginActivity does and waits until the user is saved. */
	public static void login(String phone, String password) throws InterruptedException {
		final boolean[] done = new boolean[1];
		new UserBill().login(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				done[0] = msg.what == 2000002;
			}
		}, RuntimeEnvironment.getApplication(), phone, password);
		waitFor(() -> done[0]);
	}

	/** Runs the main looper until condition holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			idle(50);
		}
		throw new AssertionError("no answer in time");
	}

	public static void idle(long millis) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Thread.sleep(millis);
	}

	/** The activity from started next, waiting for it. */
	public static Intent nextStarted(Activity from) throws InterruptedException {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** The rows of a list, without its header and footer views. */
	public static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter()
				: adapter;
	}
}

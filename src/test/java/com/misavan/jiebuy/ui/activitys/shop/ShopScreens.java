package com.misavan.jiebuy.ui.activitys.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misavan.jiebuy.bl.bill.CommonBill;
import com.misavan.jiebuy.bl.bill.UserBill;
import com.misavan.jiebuy.bl.vo.ShopInfo;
import com.misavan.jiebuy.data.cache.CacheManager;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the shop screens' tests share: a logged-in user located in 解放碑, and waiting for answers. */
public final class ShopScreens {

	public static final long SHOP = 3000000001L;

	private ShopScreens() {
	}

	/** Logs in as LoginActivity does and saves the position LocationTool would have saved. */
	public static void login(String phone, String password) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		final CacheManager cacheManager = new CacheManager();
		cacheManager.saveShopCollectIds(null);
		CommonBill commonBill = new CommonBill();
		commonBill.saveCity(app, "重庆", "渝中区");
		commonBill.saveLocationInfo(app, 106.5773, 29.5570, "重庆市渝中区解放碑", "023");
		new UserBill().login(new Handler(), app, phone, password);
		waitFor(() -> cacheManager.getUserInfo() != null && phone.equals(cacheManager.getUserInfo().getLoginId())
				&& cacheManager.getShopCollectIds() != null);
	}

	/** The Intent GoodCollectFragment's shop button starts ShopFragmentActivity with: a ShopInfo holding the id. */
	public static Intent shopIntent(long shopId) {
		ShopInfo shopInfo = new ShopInfo();
		shopInfo.setId(shopId);
		return new Intent(RuntimeEnvironment.getApplication(), ShopFragmentActivity.class).putExtra("shopInfo", shopInfo);
	}

	/** Lets the main looper and the app's threads run until done holds (at most 10 s). */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean()) {
				return true;
			}
			idle(50);
		}
		return done.getAsBoolean();
	}

	public static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** The texts the user sees under view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** Clicks the row (the nearest clickable view) that shows text under root. */
	public static void clickText(View root, String text) {
		View view = find(root, text);
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of type under view, depth first. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

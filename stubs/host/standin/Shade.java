/*
 * Stands in for the device's notification shade (AppHost): prints each notification the app posts as
 * "== Notification: TITLE / TEXT ==" (a notification with its own view, as the app's chat and system
 * notifications have: the texts that view shows), and clicks one by its text as the shade does: sends
 * its intent (the device then opens the screen it starts) and, where the notification cancels itself
 * on a click, cancels it. A notification the app cancels is gone from it.
 */
package standin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Shade {

	private final Context context;
	/** The notifications printed, by tag and id; one posted again under the same id is printed again. */
	private Map<String, Notification> printed = new HashMap<String, Notification>();

	Shade(Context context) {
		this.context = context;
	}

	/** Prints the notifications posted since the last look, and forgets the cancelled ones. */
	void print() {
		Map<String, Notification> active = new HashMap<String, Notification>();
		for (StatusBarNotification posted : manager().getActiveNotifications()) {
			String key = posted.getTag() + "/" + posted.getId();
			active.put(key, posted.getNotification());
			if (printed.get(key) != posted.getNotification()) {
				System.out.println("== Notification: " + String.join(" / ", texts(posted.getNotification())) + " ==");
			}
		}
		printed = active;
	}

	/** Clicks the notification showing text, if there is one: its intent is sent; false when none shows it. */
	boolean click(String text) {
		for (StatusBarNotification posted : manager().getActiveNotifications()) {
			Notification notification = posted.getNotification();
			if (!texts(notification).contains(text)) {
				continue;
			}
			try {
				if (notification.contentIntent != null) {
					notification.contentIntent.send();
				}
			} catch (PendingIntent.CanceledException e) {
				System.out.println("Notification intent cancelled: " + text);
			}
			if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
				manager().cancel(posted.getTag(), posted.getId());
			}
			return true;
		}
		return false;
	}

	private NotificationManager manager() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Its title and text, or the texts its own view shows. */
	private List<String> texts(Notification notification) {
		List<String> texts = new ArrayList<String>();
		CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
		if (title != null || notification.contentView == null) {
			texts.add(String.valueOf(title));
			texts.add(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
		} else {
			texts(notification.contentView.apply(context, null), texts);
		}
		return texts;
	}

	private void texts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}

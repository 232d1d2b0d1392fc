/*
 * Creates a platform notification builder bound to the given notification channel.
 */
package app.player;

import android.app.Notification;
import android.content.Context;

public abstract class NotificationBuilders {
	public static Notification.Builder createBuilder(Context context, String channelId) {
		return new Notification.Builder(context, channelId);
	}
}

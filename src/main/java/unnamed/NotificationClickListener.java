package unnamed;

import app.musicplayer.activities.NotificationsActivity;
import app.musicplayer.models.Notification;

/**
 * A tapped row of the notifications screen opens its notification there.
 */
public class NotificationClickListener {

    public final NotificationsActivity activity;

    public NotificationClickListener(NotificationsActivity activity) {
        this.activity = activity;
    }

    public void onNotificationClick(Notification notification) {
        activity.openNotification(notification);
    }
}

/*
 * Binds each Notification to a row inflated from item_notification, with its title and message
 * views held in ViewHolder. The adapter reads the caller's list directly, so a change to that list
 * needs a notify call before rows redraw. Taps go to clickListener, which the caller must set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.musicplayer.models.Notification;

import java.util.List;

import sanatan.audios.musicplayer.R;

/**
 * Rows of the notifications screen: title and message, the title bold while unread. The list is
 * the caller's own instance; a tap goes to clickListener.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    public List<Notification> notifications;
    public Context context;
    /**
     * Not set by the constructor; assign it before rows can be tapped, since onClick calls it with
     * no null check.
     */
    public NotificationClickListener clickListener;

    public NotificationAdapter(List<Notification> notifications, Context context) {
        this.notifications = notifications;
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView message;

        /**
         * Views are looked up once per holder, so binding a recycled row does no tree search.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.notification_title);
            message = itemView.findViewById(R.id.notification_message);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // applies the row's layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Notification notification = notifications.get(position);
        holder.title.setText(notification.title);
        holder.message.setText(notification.message);
        // Set in both cases because a recycled holder keeps the previous row's typeface.
        holder.title.setTypeface(null, notification.read ? Typeface.NORMAL : Typeface.BOLD);
        // A new listener on each bind replaces the one left from the holder's previous row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onNotificationClick(notification);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read straight from the caller's list, so the count follows it once the adapter is
        // notified.
        return notifications.size();
    }
}

/*
 * Shows the 20 newest stored notifications that have a server id, reading them from the shared
 * database helper into a pull-to-refresh list, and opens a tapped one according to its type.
 * onCreate first prunes the table, then binds the adapter to the notifications list and posts a
 * load. onResume and each refresh reload that same list in place, so the adapter always holds one
 * list instance. Opening an unusable notification deletes its row and reloads the list.
 */
package app.musicplayer.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.musicplayer.models.Notification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sanatan.audios.musicplayer.R;

import unnamed.BaseActivity;
import unnamed.DebugLog;
import unnamed.NotificationAdapter;
import unnamed.NotificationClickListener;

public class NotificationsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    public static final int DEFAULT_ID = 0;

    public Toolbar toolbar;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayout noResultView;
    public RecyclerView recyclerView;
    /**
     * Shared with the adapter and only cleared and refilled, never replaced, so
     * notifyDataSetChanged sees the new rows.
     */
    public List<Notification> notifications = new ArrayList<>();
    public NotificationAdapter adapter;
    /**
     * Posted from onCreate so the spinner starts once the view is attached, and removed in
     * onDestroy in case it hasn't run.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            swipeRefreshLayout.setRefreshing(true);
            loadNotifications();
        }
    };

    public final void updateEmptyState() {
        // An empty list shows the no-result view in place of the list.
        if (notifications.size() == 0) {
            noResultView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noResultView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public final void loadNotifications() {
        notifications.clear();
        List<Notification> list = new ArrayList<>();
        // Limit and offset are fixed, so only the first page of 20 rows is read, newest id first.
        String query = " SELECT * FROM notification n WHERE n.os_id IS NOT NULL ORDER BY n.id DESC LIMIT " + 20
                + " OFFSET " + 0 + " ";
        Cursor cursor = dbHelper.database.rawQuery(query, null);
        // moveToFirst returns false on an empty result, so the do-while never reads a missing row.
        if (cursor.moveToFirst()) {
            do {
                list.add(dbHelper.cursorToNotification(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        for(Notification notification: list){
            notifications.add(notification);
        }
        adapter.notifyDataSetChanged();
        updateEmptyState();

        // Stops the spinner that refreshRunnable started.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Turns the swipe spinner off before the synchronous reload.
        swipeRefreshLayout.setRefreshing(false);
        loadNotifications();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recyclerView);
        toolbar = findViewById(R.id.toolbar);
        noResultView = findViewById(R.id.no_result);

        // drop notifications without a server id and those older than 200 days
        dbHelper.database.delete("notification", "os_id IS NULL", new String[0]);
        Calendar calendar = Calendar.getInstance();
        // The cutoff is now minus 200 days in epoch milliseconds, compared against created_at.
        calendar.add(Calendar.DATE, -200);
        dbHelper.database.delete("notification", "created_at < ?",
                new String[]{String.valueOf(calendar.getTimeInMillis())});

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setTitle(R.string.notifications);
        ab.setDisplayHomeAsUpEnabled(true);


        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new NotificationAdapter(notifications, this);
        recyclerView.setAdapter(adapter);
        adapter.clickListener = new NotificationClickListener(this);

        // The load runs after this frame, while updateEmptyState below runs first on the
        // still-empty list, so the empty view shows until the rows arrive.
        swipeRefreshLayout.post(refreshRunnable);

        updateEmptyState();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the posted load if the activity is destroyed before it runs.
        swipeRefreshLayout.removeCallbacks(refreshRunnable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        swipeRefreshLayout.setRefreshing(false);

        // Reloads on every return to the screen, so deleted or newly stored rows show up.
        loadNotifications();
    }


    public final void openNotification(Notification notification) {
        // Dispatches on the type, ignoring case. "url" opens the web view on notification.url, and
        // "custom" opens it with only the title and os_id. "audio" opens the player only if the
        // song exists locally. An audio notification without a local song, or any other type
        // including null, is deleted and the list reloaded.
        if ("url".equalsIgnoreCase(notification.type)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            String title = (notification.title != null) ? notification.title : getString(R.string.notification);
            intent.putExtra("title", title);
            intent.putExtra("os_id", notification.os_id);
            intent.putExtra("url", notification.url);
            startActivity(intent);
        } else if ("custom".equalsIgnoreCase(notification.type)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            String title = (notification.title != null) ? notification.title : getString(R.string.notification);
            intent.putExtra("title", title);
            intent.putExtra("os_id", notification.os_id);
            startActivity(intent);
        } else if ("audio".equalsIgnoreCase(notification.type)) {
            Intent intent = new Intent(appContext, PlayerActivity.class);
            // CLEAR_TASK takes effect only together with NEW_TASK; the player becomes the only
            // activity in its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("guid", notification.audio_id);
            intent.putExtra("nf_id", notification.id);
            intent.putExtra("nf_os_id", notification.os_id);
            if (dbHelper.getSong(notification.audio_id) != null) {
                startActivity(intent);
            } else {
                DebugLog.toast(this, R.string.invalid_notification, true);
                dbHelper.deleteNotification(notification.id);
                onRefresh();
            }
        } else {
            DebugLog.toast(this, R.string.invalid_notification, true);
            dbHelper.deleteNotification(notification.id);
            onRefresh();
        }
    }
}

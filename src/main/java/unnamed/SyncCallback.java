package unnamed;

import android.content.Context;
import android.content.Intent;

import app.musicplayer.models.Notification;
import app.musicplayer.services.FCMService;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

/**
 * Ends the sync that FCMService starts for an audio message whose song is not stored: once the
 * language's database file is in and read into the database, the notification is stored and shown
 * only if the song is then there. Progress is ignored; a failure drops the message.
 */
public class SyncCallback extends DownloadCallback {

    public final Context context;
    public final Notification notification;
    public final FCMService service;
    public final int notificationId;
    public final Intent intent;

    public SyncCallback(Context context, Notification notification, FCMService service, int notificationId,
                        Intent intent) {
        super(null);
        this.context = context;
        this.notification = notification;
        this.service = service;
        this.notificationId = notificationId;
        this.intent = intent;
    }

    @Override
    public void onResult(boolean success, Object result) {
        if (result == null) {
            DebugLog.log("DLOG", "Sync failed - " + notification.audio_id);
            return;
        }
        if (!(result instanceof Map)) return;

        MusicDatabaseHelper database = new MusicDatabaseHelper(context);
        String path = ((Map<String, String>) result).get("path");
        try {
            // the same file and fields as the main screen's catalogue download
            fillDatabase(database, path);
        } catch (IOException | JSONException e) {
            DebugLog.log("DLOG", "Database file not read: " + e.getLocalizedMessage());
        }
        if (database.getSong(notification.audio_id) != null) {
            DebugLog.log("DLOG", "Song exists after sync - " + notification.audio_id);
            database.insertNotification(notification);
            database.close();
            service.showNotification(context, notificationId, intent);
        } else {
            DebugLog.log("DLOG", "Song still missing after sync - " + notification.audio_id);
            database.close();
        }
    }
}

/*
 * Turns Firebase data messages into stored notifications and system notifications.
 * onMessageReceived copies the payload into instance fields and falls back to the message's
 * notification block for missing ones. It then classifies the message as url, audio or custom,
 * saves a Notification row and builds the Intent a tap should open. showNotification reads those
 * same fields to build the system notification, so it must run after they are set for the current
 * message. When a big picture URL is present, the notification is posted only after Volley fetches
 * the image or fails, and each post is followed by a local NEW_NOTIFICATION broadcast.
 */
package app.musicplayer.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.Html;
import android.webkit.URLUtil;
import android.widget.ImageView;

import app.musicplayer.activities.MainActivity;
import app.musicplayer.activities.PlayerActivity;
import app.musicplayer.activities.WebViewActivity;
import app.musicplayer.models.Notification;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;

import java.util.UUID;

import sanatan.audios.musicplayer.R;

import unnamed.DebugLog;
import unnamed.LanguageConfig;
import unnamed.MusicDatabaseHelper;
import unnamed.PrefsValues;
import unnamed.S3Downloader;
import unnamed.SyncCallback;

public class FCMService
        extends FirebaseMessagingService {

    /**
     * Per-message values written by onMessageReceived and read by showNotification; each new
     * message overwrites them.
     */
    public String notificationMessage, notificationTitle, bigPictureUrl, url, content, audioId;
    public MusicDatabaseHelper database;
    /**
     * Last builder made by showNotification; the image callback captures its own copy.
     */
    public NotificationCompat.Builder notificationBuilder;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        DebugLog.log("DLOG", "From: " + remoteMessage.getFrom());

        // A fresh helper per message; each branch below closes it, except when an audio sync is
        // started.
        database = new MusicDatabaseHelper(this);

        // Check if data payload contains
        payload:
        if (remoteMessage.getData().size() > 0) {

            // Inside the labelled block, break payload drops the message without saving or showing
            // anything, for example an invalid url or an audio_id not shaped as GUID followed by
            // digits.
            DebugLog.log("DLOG", "Message data payload: " + remoteMessage.getData());

            DebugLog.log("DLOG", "Called displayNotification");

            // Taking uptimeMillis modulo 99999999 keeps the id below 10^8, so the cast to int
            // cannot overflow; 123456789012 ms gives 56790246. The id is also the PendingIntent
            // request code.
            int notificationId = (int) (SystemClock.uptimeMillis() % 99999999);

            // A message with a "custom" key is handled only when it also has notification_title;
            // otherwise only the final log runs.
            if (!remoteMessage.getData().containsKey("custom") ||
                    remoteMessage.getData().containsKey("notification_title")) {

                this.notificationTitle = remoteMessage.getData().get("notification_title");
                this.notificationMessage = remoteMessage.getData().get("notification_message");
                this.bigPictureUrl = remoteMessage.getData().get("big_picture_url");
                this.url = remoteMessage.getData().get("url");
                this.content = remoteMessage.getData().get("content");
                this.audioId = remoteMessage.getData().get("audio_id");

                if (remoteMessage.getNotification() != null) {
                    RemoteMessage.Notification notificationPayload = remoteMessage.getNotification();
                    // Data keys take priority and the notification block only fills nulls; for
                    // example, a missing notification_title falls back to the block's title.
                    this.notificationTitle = this.notificationTitle != null ? this.notificationTitle : notificationPayload.getTitle();
                    this.notificationMessage = this.notificationMessage != null ? this.notificationMessage : notificationPayload.getBody();
                    this.bigPictureUrl = this.bigPictureUrl != null ? this.bigPictureUrl : (notificationPayload.getImageUrl() != null ? notificationPayload.getImageUrl().toString() : null);
                    this.url = this.url != null ? this.url : (notificationPayload.getLink() != null ? notificationPayload.getLink().toString() : null);
                }

                if (notificationTitle == null) notificationTitle = getString(R.string.notification);
                if (this.content != null) this.content = this.content.trim();

                // The type defaults to custom. A valid url makes it url, and an audio_id of GUID
                // plus digits makes it audio. With neither, content is stripped of HTML and tested
                // the same way, and content matching neither stays custom.
                String notificationType = "custom";


                // A url that fails isValidUrl is not tried as audio; the message is dropped.
                if (url != null) {
                    if (URLUtil.isValidUrl(url)) {
                        notificationType = "url";
                    } else {
                        break payload;
                    }
                } else if (audioId != null) {
                    if (audioId.matches("^GUID[0-9]+$")) notificationType = "audio";
                    else break payload;
                } else if (url == null && audioId == null && content != null) {
                    // Reached only when url and audio_id are null; if content is null too, the
                    // message is dropped. For example, content "<p>GUID123</p>" becomes "GUID123"
                    // and makes this an audio message with that id.
                    String value = Html.fromHtml(this.content).toString().trim();
                    if (URLUtil.isValidUrl(value)) {
                        notificationType = "url";
                        this.url = value;
                    } else if (value.matches("^GUID[0-9]+$")) {
                        notificationType = "audio";
                        this.audioId = value;
                    }
                } else {
                    break payload;
                }

                DebugLog.log("DLOG", "Notification type - " + notificationType);
                DebugLog.log("DLOG", "title: " + notificationTitle);
                DebugLog.log("DLOG", "Message: " + notificationMessage);
                DebugLog.log("DLOG", "URL: " + (bigPictureUrl != null ? bigPictureUrl : "NO URL"));
                DebugLog.log("DLOG", "Link: " + (url != null ? url : "NO LINK"));
                DebugLog.log("DLOG", "Audio: " + (audioId != null ? audioId : "NO LINK"));

                // save notification in the database
                if (notificationType.equalsIgnoreCase("url")) {
                    // Each stored notification gets a fresh UUID os_id, which WebViewActivity
                    // later uses to find the row and mark it read.
                    Notification nf = new Notification();
                    // Both id and created_at come from the wall clock in milliseconds.
                    nf.id = System.currentTimeMillis();
                    nf.os_id = UUID.randomUUID().toString();
                    nf.title = notificationTitle != null ? notificationTitle : getString(R.string.notification);
                    nf.message = this.notificationMessage;
                    nf.url = this.url;
                    nf.type = "url";
                    nf.image = bigPictureUrl;
                    nf.read = false;
                    nf.created_at = System.currentTimeMillis();

                    database.insertNotification(nf);
                    DebugLog.log("DLOG", "Notification saved" + database.getNotificationCount());
                    // Closed before the notification is built, because showNotification needs only
                    // the instance fields.
                    database.close();

                    Intent intent = new Intent(this, WebViewActivity.class);
                    // NEW_TASK allows starting an activity from outside an activity; CLEAR_TASK
                    // empties the task, which is why WebViewActivity's navigateBack opens
                    // MainActivity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("os_id", nf.os_id);
                    intent.putExtra("title", notificationTitle);
                    intent.putExtra("url", url);
                    intent.putExtra("notificationclick", true);
                    showNotification(this, notificationId, intent);

                } else if (notificationType.equalsIgnoreCase("custom")) {
                    Notification nf = new Notification();
                    nf.id = System.currentTimeMillis();
                    nf.os_id = UUID.randomUUID().toString();
                    nf.title = notificationTitle != null ? notificationTitle : getString(R.string.notification);
                    nf.message = this.notificationMessage;
                    // Custom rows keep the HTML body in content and have no url, so
                    // WebViewActivity renders them locally.
                    nf.content = this.content;
                    nf.type = "custom";
                    nf.image = bigPictureUrl;
                    nf.read = false;
                    nf.created_at = System.currentTimeMillis();

                    database.insertNotification(nf);
                    DebugLog.log("DLOG", "Notification saved" + database.getNotificationCount());
                    database.close();

                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // Only os_id and title travel in the intent; the content is read back from the
                    // saved row.
                    intent.putExtra("os_id", nf.os_id);
                    intent.putExtra("title", notificationTitle);
                    intent.putExtra("notificationclick", true);
                    showNotification(this, notificationId, intent);

                } else if (notificationType.equalsIgnoreCase("audio")) {
                    Notification nf = new Notification();
                    nf.id = System.currentTimeMillis();
                    nf.os_id = UUID.randomUUID().toString();
                    nf.title = notificationTitle != null ? notificationTitle : getString(R.string.notification);
                    nf.message = this.notificationMessage;
                    nf.type = notificationType;
                    nf.audio_id = this.audioId;
                    nf.image = bigPictureUrl;
                    nf.read = false;
                    nf.created_at = System.currentTimeMillis();

                    // PlayerActivity receives the track guid and the row's os_id as nf_os_id.
                    Intent intent = new Intent(this, PlayerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtra("guid", audioId);
                    intent.putExtra("nf_os_id", nf.os_id);
                    // Check Song exists
                    if (database.getSong(audioId) != null) {
                        DebugLog.log("DLOG", "Song exists in DB - " + audioId);
                        database.insertNotification(nf);
                        DebugLog.log("DLOG", "Notification saved" + database.getNotificationCount());
                        database.close();
                        showNotification(this, notificationId, intent);
                    } else { // Sync
                        DebugLog.log("DLOG", "Song does not exist in DB - " + audioId);
                        if (PrefsValues.instance.isOnline(this)) {
                            DebugLog.log("DLOG", "Started Sync to check - " + audioId);
                            // SyncCallback receives the unsaved row, this service, the id and the
                            // intent, while download is called with the selected language's
                            // database path.
                            SyncCallback callback = new SyncCallback(
                                    this, nf, this, notificationId, intent
                            );
                            S3Downloader setup = LanguageConfig.setupLanguage();
                            String dbPath = LanguageConfig.dbPath;
                            setup.download(this, dbPath, false, true, callback);
                        } else {
                            // Offline with an unknown track, the message is dropped once the
                            // database is closed.
                            database.close();
                        }
                    }
                } else {

                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    showNotification(this, notificationId, intent);
                    database.close();
                }
            }
        }

        if (remoteMessage.getNotification() != null) {
            DebugLog.log("DLOG", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    public final void showNotification(Context context, int notificationId, Intent intent) {

        // FLAG_ONE_SHOT lets the tap intent fire once, and the per-message request code keeps
        // pending intents for different notifications from replacing each other's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        // Android O and later need a channel; the builder settings are otherwise the same in both
        // branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String TITLE = getString(R.string.app_name);
            String MESSAGE = "You are subscribed to notification channel : ".concat(TITLE);

            int importance = NotificationManager.IMPORTANCE_DEFAULT; //Set the importance level
            // Every notification uses the single channel "CHANNEL_ID"; creating it again for each
            // message is accepted by NotificationManager.
            NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_ID", TITLE, importance);
            notificationChannel.setDescription(MESSAGE);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setShowBadge(true);

            notificationManager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANNEL_ID");
            builder.setContentTitle(notificationTitle);
            builder.setContentText(notificationMessage);
            builder.setContentIntent(pendingIntent);
            builder.setSound(defaultSoundUri);
            builder.setSmallIcon(R.drawable.ic_notification_icon);
            builder.setColor(ContextCompat.getColor(context, R.color.PlayerControlColor));
            builder.setAutoCancel(true);
            notificationBuilder = builder;

        } else {

            // Before O, no channel id is used, so null is passed.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, (String) null);
            builder.setContentTitle(notificationTitle);
            builder.setContentText(notificationMessage);
            builder.setContentIntent(pendingIntent);
            builder.setSound(defaultSoundUri);
            builder.setSmallIcon(R.drawable.ic_notification_icon);
            builder.setColor(ContextCompat.getColor(context, R.color.PlayerControlColor));
            builder.setAutoCancel(true);
            notificationBuilder = builder;
        }

        // With a picture URL, posting waits for the image download; without one, the notification
        // is posted at once.
        if (bigPictureUrl != null) {

            // A private Volley queue caches into the "volley" folder of the app cache and is
            // stopped from either callback once the result is handled.
            BasicNetwork network = new BasicNetwork(new HurlStack());
            Context applicationContext = getApplicationContext();
            File cacheDirectory = new File(applicationContext.getCacheDir(), "volley");
            RequestQueue requestQueue = new RequestQueue(new DiskBasedCache(cacheDirectory), network);

            // start the queue: stop any running dispatchers, then start new ones
            requestQueue.start();

            // This message's builder: a later message replaces the field before the picture arrives.
            final NotificationCompat.Builder notificationBuilder = this.notificationBuilder;
            // A maxWidth and maxHeight of 0 decode the image at full size; RGB_565 uses two bytes
            // per pixel.
            Request request = new ImageRequest(bigPictureUrl, new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    notificationBuilder.setLargeIcon(response);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    broadcastAction("NEW_NOTIFICATION");
                    requestQueue.stop();
                }
            }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed download still posts the notification, only without the large icon.
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    broadcastAction("NEW_NOTIFICATION");
                    requestQueue.stop();
                }
            });
            // 5000 ms initial timeout, up to 5 retries, and a backoff multiplier of 2 applied to
            // the timeout after each attempt.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 5, 2f));

            // add the request to the queue
            requestQueue.add(request);

        } else {
            notificationManager.notify(notificationId, notificationBuilder.build());
            broadcastAction("NEW_NOTIFICATION");
        }
    }

    /**
     * A local broadcast reaches only receivers in this app that are registered for the action
     * string.
     */
    public void broadcastAction(String action) {
        Intent intent = new Intent(action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        DebugLog.log("DLOG", "Broadcast - " + action);
    }
}

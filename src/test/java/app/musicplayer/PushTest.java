/*
 * Robolectric tests for push messages passed to FCMService.onMessageReceived. Each message is
 * built from key/value string pairs. The tests then read the newest row of the notification table,
 * the one notification left shown, and the intent saved in its content PendingIntent. start fills
 * the fields that send, lastShown and opens rely on, so it runs first in each test. Work that
 * finishes later, such as a picture fetch or a database download, is awaited with idleUntil.
 */
package app.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Looper;

import app.musicplayer.activities.MainActivity;
import app.musicplayer.activities.PlayerActivity;
import app.musicplayer.activities.WebViewActivity;
import app.musicplayer.models.Notification;
import app.musicplayer.services.FCMService;

import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Base64;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

import sanatan.audios.musicplayer.R;
import unnamed.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Set by start and shared by the helpers below.
     */
    FCMService fcm;
    NotificationManager manager;
    ShadowNotificationManager shown;

    MainActivity start() throws Exception {
        MainActivity main = StandIns.startMain("en");
        fcm = Robolectric.buildService(FCMService.class).create().get();
        manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        shown = shadowOf(manager);
        return main;
    }

    /** A message as the host hands it ("gcm.n." keys: notification payload); only its notification stays shown. */
    void send(String... keysAndValues) throws Exception {
        // Clears earlier notifications so lastShown sees only the one this message produced.
        manager.cancelAll();
        // rows are keyed by the wall clock, notifications by the uptime clock
        long now = System.currentTimeMillis();
        while (System.currentTimeMillis() == now) Thread.sleep(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bundle bundle = new Bundle();
        // Even indexes are keys and odd ones values, so the arguments must come in pairs.
        for (int i = 0; i < keysAndValues.length; i += 2) bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        fcm.onMessageReceived(new RemoteMessage(bundle));
        // Runs what the service posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Notification lastRow(MainActivity main) {
        // The newest row is the one with the highest id.
        Cursor c = main.dbHelper.database.rawQuery("SELECT * FROM notification ORDER BY id DESC LIMIT 1", null);
        c.moveToFirst();
        Notification row = main.dbHelper.cursorToNotification(c);
        c.close();
        return row;
    }

    android.app.Notification lastShown() {
        // Fails unless exactly one notification is shown.
        assertEquals(1, shown.size());
        return shown.getAllNotifications().get(0);
    }

    Intent opens() {
        // The intent that tapping the notification would start.
        return shadowOf(lastShown().contentIntent).getSavedIntent();
    }

    static String badge(MainActivity main) {
        // Reads the count string on the badge layer of the menu's notification icon.
        LayerDrawable icon = (LayerDrawable) main.optionsMenu.findItem(R.id.action_notification).getIcon();
        return ((AppUtils.CountBadge) icon.findDrawableByLayerId(R.id.ic_badge)).count;
    }

    @Test
    public void urlMessageIsStoredShownAndCountedOnTheMenuBadge() throws Exception {
        MainActivity main = start();
        // The options menu is built later than the activity, so the test waits for it before
        // reading the badge, which starts at "0".
        assertTrue(StandIns.idleUntil(() -> main.optionsMenu != null));
        assertEquals("0", badge(main));

        send("notification_title", "News", "notification_message", "Read this", "url", "https://example.com/news");
        Notification row = lastRow(main);
        assertEquals("url", row.type);
        assertEquals("News", lastShown().extras.getString(android.app.Notification.EXTRA_TITLE));
        assertEquals(WebViewActivity.class.getName(), opens().getComponent().getClassName());
        assertEquals("https://example.com/news", opens().getStringExtra("url"));
        assertEquals(row.os_id, opens().getStringExtra("os_id"));
        // The menu badge rises to "1" once the stored row is counted.
        assertTrue(StandIns.idleUntil(() -> "1".equals(badge(main))));
    }

    @Test
    public void messageTypeFollowsItsKeysAndContentAndInvalidOnesAreDropped() throws Exception {
        MainActivity main = start();

        // With no url key, a link inside the content becomes the url, with the tags and spaces
        // removed, and the row's type is url.
        send("notification_title", "Link", "content", " <p>https://example.com/c</p> ");
        assertEquals("url", lastRow(main).type);
        assertEquals("https://example.com/c", opens().getStringExtra("url"));

        // A content holding just an id becomes audio_id, and the notification opens the player
        // with that guid.
        send("notification_title", "Song", "content", "<p>GUID201</p>");
        assertEquals("GUID201", lastRow(main).audio_id);
        assertEquals(PlayerActivity.class.getName(), opens().getComponent().getClassName());
        assertEquals("GUID201", opens().getStringExtra("guid"));

        // When "gcm.n.e" is set, title and link come from the "gcm.n." payload keys.
        send("gcm.n.e", "1", "gcm.n.title", "Payload", "gcm.n.link", "https://example.com/p", "content", "x");
        assertEquals("Payload", lastRow(main).title);
        assertEquals("https://example.com/p", lastRow(main).url);

        int stored = main.dbHelper.getNotificationCount();
        // A url that is not a link, the audio id song7, a title alone, and a custom flag with
        // content are each dropped: no row is stored and nothing is shown.
        send("notification_title", "Bad link", "url", "not a url");
        send("notification_title", "Bad song", "audio_id", "song7");
        send("notification_title", "Nothing");
        send("custom", "1", "content", "<b>skipped</b>");
        assertEquals(stored, main.dbHelper.getNotificationCount());
        assertEquals(0, shown.size());
    }

    @Test
    public void customMessageOpensAsHtmlOnTheWebScreenMarkedReadAndBackGoesToMain() throws Exception {
        MainActivity main = start();
        // A message with content and no link opens the web screen, which loads the content as
        // HTML.
        send("notification_title", "Greeting", "content", "<b>Hello</b> world");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, opens()).setup().get();
        ShadowWebView page = shadowOf(web.webView);
        String html = page.getLastLoadDataWithBaseURL().data;
        // The content is wrapped in the article_view div, along with the asset stylesheet and a
        // notice carrying the current year.
        assertTrue(html.contains("<div id='article_view'> <b>Hello</b> world</div>"));
        assertTrue(html.contains("file:///android_asset/main.css"));
        assertTrue(html.contains("Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + " Audio Library"));
        assertEquals("Greeting", web.actionBar.getTitle());
        // Opening the web screen marks the row read.
        assertTrue(lastRow(main).read);

        // Back goes back in the WebView while it can. Otherwise the screen finishes and starts
        // MainActivity.
        page.setCanGoBack(true);
        web.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(web.isFinishing());
        page.setCanGoBack(false);
        web.onBackPressed();
        assertTrue(web.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pictureIsFetchedAndItsFailureStillShowsTheNotification() throws Exception {
        start();
        // A local server on a free port returns these bytes for /pic.png and a 404 with no body
        // for any other path.
        byte[] png = Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/pic.png");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            send("url", "https://example.com/a", "big_picture_url", base + "/pic.png");
            // Fetched bytes become the large icon. When the fetch fails, the notification is still
            // shown, without an icon.
            assertTrue(StandIns.idleUntil(() -> shown.size() == 1));
            assertNotNull(lastShown().getLargeIcon());

            send("url", "https://example.com/b", "big_picture_url", base + "/gone.png");
            assertTrue(StandIns.idleUntil(() -> shown.size() == 1));
            assertNull(lastShown().getLargeIcon());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void audioMessageForAnUnknownSongDownloadsTheDatabaseFirst() throws Exception {
        MainActivity main = start();
        // With the song tables emptied, a message for GUID205 first downloads the database, which
        // brings back GUID201 too, and then shows a notification that opens GUID205.
        main.dbHelper.clearAll();
        send("audio_id", "GUID205");
        assertTrue(StandIns.idleUntil(() -> shown.size() == 1));
        assertNotNull(main.dbHelper.getSong("GUID201"));
        assertEquals("GUID205", lastRow(main).audio_id);
        assertEquals("GUID205", opens().getStringExtra("guid"));

        main.dbHelper.clearAll();
        // For GUID999, which is still missing after the download, no notification is shown, while
        // getNotificationCount reports one row.
        send("audio_id", "GUID999");
        assertTrue(StandIns.idleUntil(() -> main.dbHelper.getSong("GUID201") != null));
        assertEquals(0, shown.size());
        assertEquals(1, main.dbHelper.getNotificationCount());
    }
}

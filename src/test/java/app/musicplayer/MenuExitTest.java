/*
 * Robolectric tests of the main menu and of leaving the app. They cover about and legal pages in
 * WebViewActivity, sharing, the version dialog, rating through the store app or else the web page
 * or else a toast, and clearing the cache. They also cover the exit screen, which shows a stored
 * ad image and opens its stored click URL, and AdDownloader, which stores what it fetches under
 * the md5 of the URL. storeAd writes ad files under the same md5 names the exit screen reads.
 * select, tap and load drive the menu, touch and downloads and idle the main looper so that posted
 * work runs.
 */
package app.musicplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.musicplayer.activities.ExitActivity;
import app.musicplayer.activities.MainActivity;
import app.musicplayer.activities.WebViewActivity;
import app.musicplayer.services.MediaService;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import sanatan.audios.musicplayer.R;
import unnamed.AdDownloader;
import unnamed.AppUtils;
import unnamed.DownloadCallback;
import unnamed.LanguageConfig;
import unnamed.PrefsValues;

@RunWith(RobolectricTestRunner.class)
public class MenuExitTest {

    /**
     * The md5 of AD_URL and of CLICK_URL name the stored ad image and click-URL files in the
     * "files" directory.
     */
    static final String ADS = "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/AudioApp%2FAds%2Fexit_";
    static final String AD_URL = ADS + "ad?alt=media", CLICK_URL = ADS + "onclickurl.txt?alt=media";

    @Test
    public void menuOpensAboutLegalShareVersionAndRate() throws Exception {
        MainActivity main = StandIns.startMain("en");
        // About and legal each open WebViewActivity with the page in the "url" extra.
        select(main, R.id.action_about);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("https://example.com/about", about.getStringExtra("url"));
        select(main, R.id.action_legal);
        assertEquals("https://example.com/terms", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        select(main, R.id.action_share);
        // Share starts a chooser that wraps an ACTION_SEND with the app's store link.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listen to songs with Audio Library: https://play.google.com/store/apps/details?id="
                + main.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        select(main, R.id.action_version);
        AlertDialog version = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(version.isShowing());
        assertEquals("App Version 1.0", ((TextView) version.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        // rate: the store app, else the web page, else a toast
        shadowOf(main.getApplication()).checkActivities(true);
        String page = "details?id=" + main.getPackageName();
        // With checkActivities on, starting an intent that no activity resolves throws. No app
        // handles market or http links yet, so nothing starts and the toast is shown.
        select(main, R.id.action_rate);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("No app can open the store page", ShadowToast.getTextOfLatestToast());
        install(main, "http");
        select(main, R.id.action_rate);
        // With only an http viewer installed, the web store page is used.
        assertEquals("http://play.google.com/store/apps/" + page, shadowOf(main).getNextStartedActivity().getDataString());
        install(main, "market");
        select(main, R.id.action_rate);
        // Once a market viewer exists, it is preferred over the web page.
        assertEquals("market://" + page, shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void clearCacheStopsTheServiceDeletesFilesAndReloads() throws Exception {
        MainActivity main = StandIns.startMain("en");
        // The clear item is not visible, but onOptionsItemSelected still handles it when called
        // directly.
        assertFalse(main.optionsMenu.findItem(R.id.action_clear).isVisible());
        // A nested file, last modified a minute ago, stands for stored downloads.
        File stored = new File(AppUtils.getDirectory(main, "files"), "a/b");
        stored.getParentFile().mkdirs();
        Files.write(stored.toPath(), new byte[]{1});
        stored.setLastModified(System.currentTimeMillis() - 60000);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(main, MediaService.class);
        // Reports MediaService as running, so clearing sends it a stop action. Clearing the
        // started services drops the starts from setup, so the next started service comes from the
        // clear.
        shadowOf(main.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        shadowOf(main).clearStartedServices();

        select(main, R.id.action_clear);
        assertEquals("service.action.stopforeground", shadowOf(main).getNextStartedService().getAction());
        assertFalse(stored.exists());
        // Clearing overwrites the catalogue ETag, empties the categories and restarts
        // MainActivity.
        assertEquals("0000", PrefsValues.getPrefString(main, "md5_" + AppUtils.md5(LanguageConfig.dbPath)));
        assertTrue(main.dbHelper.getCategories(10, 0).isEmpty());
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back opens the exit screen; its stored ad opens the stored URL, at most once a second; leaving finishes it. */
    @Test
    public void backOpensTheExitAdWhoseTapOpensItsUrl() throws Exception {
        MainActivity main = StandIns.startMain("en");
        // Back does not just close the app: it starts ExitActivity and finishes MainActivity.
        main.onBackPressed();
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(main.isFinishing());

        // The trailing newline in the stored URL is dropped: the opened link has none.
        storeAd(main, "https://ads.example/offer\n");
        ActivityController<ExitActivity> controller = Robolectric.buildActivity(ExitActivity.class, exit).setup();
        ExitActivity activity = controller.get();
        ImageView image = activity.findViewById(R.id.exit_image);
        // When a click URL is stored, the toast invites a tap.
        assertEquals("Tap the picture to know more", ShadowToast.getTextOfLatestToast());
        assertTrue(StandIns.idleUntil(() -> image.getDrawable() != null));
        // The image loads asynchronously. The stored 30x10 PNG gives a width-to-height ratio of
        // 3.0.
        assertEquals(3.0, (double) image.getDrawable().getIntrinsicWidth() / image.getDrawable().getIntrinsicHeight(), 0.1);
        tap(image);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://ads.example/offer", opened.getDataString());
        tap(image);
        // A second tap at the same clock time opens nothing. After 1000 ms of looper time, a tap
        // opens the link again.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        tap(image);
        assertEquals("https://ads.example/offer", shadowOf(activity).getNextStartedActivity().getDataString());
        // Pausing the exit screen finishes it.
        controller.pause();
        assertTrue(activity.isFinishing());
    }

    /** A stored "EMPTY" gives the thank-you toast and no link; with no stored ad the bundled one shows, without a link. */
    @Test
    public void exitScreenWithEmptyMarkerOrWithoutStoredAd() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        storeAd(context, "EMPTY");
        ExitActivity empty = Robolectric.buildActivity(ExitActivity.class).setup().get();
        assertEquals("Thank you for listening", ShadowToast.getTextOfLatestToast());
        // With "EMPTY" stored, the image gets no click listener.
        assertFalse(empty.findViewById(R.id.exit_image).hasOnClickListeners());

        // Only the image file is deleted; the click-URL file still holds "EMPTY".
        new File(AppUtils.getDirectory(context, "files"), AppUtils.md5(AD_URL)).delete();
        ExitActivity plain = Robolectric.buildActivity(ExitActivity.class).setup().get();
        ImageView image = plain.findViewById(R.id.exit_image);
        assertNull(plain.exitUrl);
        assertFalse(image.hasOnClickListeners());
        assertTrue(StandIns.idleUntil(() -> image.getDrawable() != null));
        // The bundled image has a width-to-height ratio of about 1.6, within 0.1.
        assertEquals(1.6, (double) image.getDrawable().getIntrinsicWidth() / image.getDrawable().getIntrinsicHeight(), 0.1);
    }

    @Test
    public void adDownloaderStoresTheServedFileUnderTheUrlHash() throws Exception {
        AtomicInteger requests = new AtomicInteger();
        byte[] body = "https://ads.example/offer".getBytes(StandardCharsets.UTF_8);
        // A local HTTP server on the loopback address. Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            boolean found = exchange.getRequestURI().getPath().equals("/ad.txt");
            // Only "/ad.txt" returns 200 with the body. Any other path returns 404, and a length
            // of -1 means no body is sent.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File file = new File(context.getFilesDir(), "files/" + AppUtils.md5(base + "/ad.txt"));
            Object[] result = load(context, base + "/ad.txt", true);
            assertEquals(true, result[0]);
            // The success value is a map whose "path" is the stored file under the md5 of the full
            // URL.
            assertEquals(file.getPath(), ((Map<?, ?>) result[1]).get("path"));
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));

            result = load(context, base + "/missing.txt", true);
            assertEquals(false, result[0]);
            // A 404 reports failure and leaves no file behind.
            assertFalse(new File(context.getFilesDir(), "files/" + AppUtils.md5(base + "/missing.txt")).exists());

            int before = requests.get();
            assertEquals(true, load(context, base + "/ad.txt", false)[0]);
            // Without force, a URL already stored reports success and sends no request.
            assertEquals(before, requests.get());
        } finally {
            // Stopped in finally, so the server is closed even when an assertion fails.
            server.stop(0);
        }
    }

    static void select(MainActivity main, int id) {
        main.onOptionsItemSelected(main.optionsMenu.findItem(id));
        // Idles the looper, so work the item posts has run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An app that views links of this scheme. */
    static void install(Context context, String scheme) {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        ComponentName viewer = new ComponentName("viewer." + scheme, "Viewer");
        packages.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // The filter is in the DEFAULT category, which implicit ACTION_VIEW starts need in order
        // to resolve to this component.
        packages.addIntentFilterForActivity(viewer, filter);
    }

    /** The ad image (a 30x10 PNG) and the click-URL text, where MainActivity's AdDownloader puts them. */
    static void storeAd(Context context, String clickUrl) throws Exception {
        File dir = AppUtils.getDirectory(context, "files");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, AppUtils.md5(AD_URL)))) {
            Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(dir, AppUtils.md5(CLICK_URL)).toPath(), clickUrl.getBytes(StandardCharsets.UTF_8));
    }

    /** A finger's tap: down and up, as the touch system delivers it. */
    static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // A view runs its click handler as posted work after ACTION_UP, so the looper is idled for
        // the click to take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs one AdDownloader load and returns the callback's success flag and value. A
     * one-element-per-value array lets the anonymous callback write the results, and result[0]
     * stays null until the callback runs, which is what the wait checks.
     */
    static Object[] load(Context context, String url, boolean force) throws Exception {
        Object[] result = new Object[2];
        new AdDownloader().load(context, url, false, force, new DownloadCallback(null) {
            @Override
            public void onResult(boolean success, Object value) {
                result[0] = success;
                result[1] = value;
            }
        });
        assertTrue(StandIns.idleUntil(() -> result[0] != null));
        return result;
    }
}

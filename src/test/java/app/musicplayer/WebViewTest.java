/*
 * Checks WebViewActivity in two ways: opened from the main screen's About menu item, it loads its
 * page and takes the About title; opened directly while offline, it shows the no-result view, and
 * a click on that view's text or icon, or a pull to refresh, loads the page again. Page errors are
 * fed to the WebViewClient by hand, which leads to the error view and a blank page.
 */
package app.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import app.musicplayer.activities.MainActivity;
import app.musicplayer.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sanatan.audios.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    @Test
    public void aboutFromTheMenuLoadsItsPage() throws Exception {
        MainActivity main = StandIns.startMain("en");
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_about));
        // The menu click only records the intent it would start, so the activity is built from
        // that intent to keep its extras.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // idleUntil runs the main looper for up to about ten seconds until the page URL is loaded.
        assertTrue(StandIns.idleUntil(() -> "https://example.com/about".equals(shadowOf(web.webView).getLastLoadedUrl())));
        assertEquals(main.getString(R.string.about), web.actionBar.getTitle());
    }

    @Test
    public void offlineViewRetriesAndAPageErrorShowsTheErrorView() throws Exception {
        ConnectivityManager connectivity =
                (ConnectivityManager) SongApp.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that the retry below can be made with a connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the activity should treat the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        String url = "https://example.com/terms";
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(SongApp.instance, WebViewActivity.class).putExtra("url", url)).setup().get();
        // Runs the posted work so the views have settled before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, web.noResultLayout.getVisibility());
        assertEquals(View.GONE, web.webView.getVisibility());
        assertEquals(web.getString(R.string.no_internet), web.offlineTitle.getText().toString());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        web.offlineText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(View.GONE, web.noResultLayout.getVisibility());

        // setListener in AdvancedWebView installs this client, and it passes onReceivedError on to
        // the activity's listener.
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        client.onReceivedError(web.webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
        assertEquals(View.VISIBLE, web.noResultLayout.getVisibility());
        assertEquals(web.getString(R.string.error), web.offlineTitle.getText().toString());
        assertEquals("about:blank", shadowOf(web.webView).getLastLoadedUrl());

        web.offlineIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.webView.getVisibility());

        // A pull to refresh from the error view loads the page again too.
        client.onReceivedError(web.webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", url);
        // The error just above brings the error view back, so this refresh has to hide it again
        // and show the page.
        web.onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, shadowOf(web.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.webView.getVisibility());
        assertEquals(View.GONE, web.noResultLayout.getVisibility());
    }
}

/*
 * Shows either a web page or a notification's HTML body in an AdvancedWebView inside a
 * swipe-to-refresh layout. onCreate reads the intent extras, and when only an os_id arrives it
 * fills the missing title, url and content from the stored notification row. It then marks that
 * notification read and either renders a "custom" notification's content as local HTML or posts
 * loadRunnable to load the url. loadRunnable, onPageError and onRefresh share one error/offline
 * panel (noResultLayout with its icon, title and text) and swap it against the web view and both
 * loading indicators. Back and the toolbar's home button leave through navigateBack.
 */
package app.musicplayer.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.musicplayer.models.Notification;

import im.delight.android.webview.AdvancedWebView;

import java.util.Calendar;

import sanatan.audios.musicplayer.R;

import unnamed.BaseActivity;
import unnamed.DebugLog;
import unnamed.MusicDatabaseHelper;
import unnamed.OfflineIconClickListener;
import unnamed.OfflineTextClickListener;
import unnamed.PrefsValues;
import unnamed.StringUtils;

/**
 * Registers itself both as the swipe refresh listener and as the web view's page listener, so
 * pull-to-refresh and page errors both arrive here.
 */
public class WebViewActivity
        extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, AdvancedWebView.Listener {

    /**
     * Held so the anonymous loadRunnable can pass the activity to the online check.
     */
    public AppCompatActivity activity;

    public Toolbar toolbar;
    public SwipeRefreshLayout swipeRefreshLayout;

    public ActionBar actionBar;
    public AdvancedWebView webView;
    public LinearLayout noResultLayout;

    public ImageView offlineIcon;
    public TextView offlineTitle;
    public TextView offlineText;
    public ProgressBar progressBar;

    /**
     * Page address from the "url" extra or the stored notification's url; when it stays null,
     * onCreate goes straight to the error panel.
     */
    public String url;
    /**
     * Set from the "notificationclick" extra; when true, navigateBack opens MainActivity instead
     * of returning.
     */
    public boolean fromNotification = false;

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
        // Error code 0 and ERROR_UNKNOWN are ignored, so only specific failures replace the page;
        // onCreate passes ERROR_BAD_URL to reach this panel when no url is known.
        if (
                errorCode != 0 &&
                        errorCode != WebViewClient.ERROR_UNKNOWN
                ) {

            DebugLog.log("DLOG", "onPageError - " + errorCode + " - " + description + " - " + failingUrl);

            noResultLayout.setVisibility(View.VISIBLE);
            offlineIcon.setImageDrawable(getDrawable(R.drawable.ic_error));
            offlineTitle.setText(R.string.error);
            // Replaces the failed page's content before the web view is hidden.
            webView.loadUrl("about:blank");
            webView.setVisibility(View.GONE);
            // Turns off both loading indicators that loadRunnable or onRefresh switched on.
            swipeRefreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        progressBar.setVisibility(View.VISIBLE);
        // From the error or offline view, refresh retries as that view's icon does.
        if (noResultLayout.getVisibility() == View.VISIBLE && offlineIcon.hasOnClickListeners()) {
            offlineIcon.callOnClick();
            return;
        }
        webView.reload();
    }

    @Override
    public void onBackPressed() {
        // Web history is walked first, so back returns to the previous page inside the view before
        // the activity is left.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        navigateBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        activity = this;
        webView = findViewById(R.id.webView);
        noResultLayout = findViewById(R.id.no_result);
        toolbar = findViewById(R.id.toolbar);
        FrameLayout fullscreenLayout = findViewById(R.id.fullscreen_view);
        progressBar = findViewById(R.id.progressbar);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        noResultLayout = findViewById(R.id.no_result);
        offlineIcon = findViewById(R.id.offline_icon);
        offlineTitle = findViewById(R.id.offline_title);
        offlineText = findViewById(R.id.offline_text);

        setupToolbar(toolbar);
        actionBar = supportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        swipeRefreshLayout.setOnRefreshListener(this); // Refresh items

        // The error/offline panel starts hidden; onPageError and loadRunnable reveal it.
        noResultLayout.setVisibility(View.GONE);

        webView.setListener(this, this);

        // Obtain bundle arguments
        String extraTitle = this.getIntent().getStringExtra("title");
        url = this.getIntent().getStringExtra("url");
        String os_id = this.getIntent().getStringExtra("os_id");
        String content = this.getIntent().getStringExtra("content");
        fromNotification = this.getIntent().getBooleanExtra("notificationclick", false);
        Notification notification = (Notification) this.getIntent().getSerializableExtra("notification");

        // A notification object passed in the extras wins; otherwise an os_id, as FCMService sends
        // it, is looked up in the notification table.
        if (notification == null && os_id != null) {
            MusicDatabaseHelper dh = new MusicDatabaseHelper(getApplicationContext());
            notification = new Notification();
            Cursor cur = dh.database.rawQuery("SELECT * FROM notification n WHERE n.os_id = ?", new String[]{StringUtils.valueOrDefault(os_id, "")});
            if (cur.moveToFirst()) {
                cur.moveToFirst();
                notification = dh.cursorToNotification(cur);
            }
            // With no matching row, the empty Notification created above is dropped, so the
            // fallbacks below and the read marking are skipped.
            if (cur.getCount() == 0) notification = null;
            cur.close();

            if (notification != null) {
                // Extras take priority and stored values only fill gaps; for example, an intent
                // that carries a title but no url gets the saved url.
                if (content == null) content = notification.content;
                if (extraTitle == null) extraTitle = notification.title;
                if (url == null) url = notification.url;
            }
        }

        if (extraTitle != null) actionBar.setTitle(extraTitle);
        else actionBar.setTitle(R.string.app_name);

        // Marks the notification read through the activity's dbHelper as soon as it is opened,
        // before any page loads.
        if (notification != null && notification.os_id != null) dbHelper.markNotificationRead(notification.os_id);

        // A "custom" notification carries its own HTML in content, so it is rendered locally
        // instead of loading a url.
        if (notification != null && "custom".equalsIgnoreCase(notification.type)) {

            Calendar now = Calendar.getInstance();
            int year = now.get(Calendar.YEAR);
            String copyright = getString(R.string.audioapp_copyright) + " " + year + " "
                    + getString(R.string.audioapp_copyright_org);

            StringBuilder html;

            html = new StringBuilder()
                    .append("<html>")
                    .append("<head>")
                    .append("<link href=\"file:///android_asset/main.css\" type=\"text/css\" rel=\"stylesheet\"/> ")
                    .append("<meta name=\"viewport\" content=\"target-densitydpi=device-dpi, ")
                    .append("width=device-width, height=device-height, ")
                    .append("initial-scale=1.0, minimum-scale=1.0, maximum-scale=3.0\" /> ")
                    .append("</head>")
                    .append("<body><div id='article_view'> ");

            // The content sits inside the article_view div, followed by a grey, centred footer
            // with a top border.
            StringUtils.appendParts(html,
                    content,
                    "</div><center><p style=\"color:#999999; font-size:14px; border-top:1px solid #CCCCCC; padding:5px 0; \">",
                    copyright,
                    "</p></center>"
            );
            html.append("</body></html>");

            webView.getSettings().setBuiltInZoomControls(true);
            // A null base URL and a null history URL load the built string directly as UTF-8 HTML.
            webView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8", null);

        } else {

            // A non-custom entry without a url shows the error panel through a non-zero error
            // code.
            if (url == null) {
                onPageError(WebViewClient.ERROR_BAD_URL, "", url);
            } else {

                // The offline listeners are set only on the url path, so onRefresh's retry
                // shortcut can apply here, while a custom page just reloads.
                offlineIcon.setOnClickListener(new OfflineIconClickListener(this));
                offlineText.setOnClickListener(new OfflineTextClickListener(this));

                // Posting defers the first load to the UI thread's queue, after onCreate has
                // returned.
                swipeRefreshLayout.post(loadRunnable);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A still-pending load is removed so it cannot reach the web view after destroy() below.
        swipeRefreshLayout.removeCallbacks(loadRunnable);
        webView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home follows the same exit rule as back but does not walk the web history.
        if (id == android.R.id.home) navigateBack();
        return super.onOptionsItemSelected(item);
    }

    public final void navigateBack() {
        // FCMService starts this activity with FLAG_ACTIVITY_CLEAR_TASK and notificationclick set,
        // so from a notification there is no earlier screen and MainActivity is opened instead.
        if (!fromNotification) {
            super.onBackPressed();
        } else {
            // navigate to main screen
            final Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Shared load step: onCreate posts it only after checking that url is non-null, and onDestroy
     * removes it if it is still pending.
     */
    public Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // set the loading flag as true
            swipeRefreshLayout.setRefreshing(true);
            progressBar.setVisibility(View.VISIBLE);

            // Bundled asset pages load even without a connection; any other url needs isOnline to
            // be true.
            if (PrefsValues.instance.isOnline(activity) || url.startsWith("file:///android_asset/")) {

                webView.loadUrl(url);

            } else {
                // offline: show the no internet message
                noResultLayout.setVisibility(View.VISIBLE);
                offlineIcon.setImageDrawable(getDrawable(R.drawable.ic_disconnected));
                offlineTitle.setText(R.string.no_internet);
                webView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
            }
        }
    };
}

/*
 * Main screen of the audio app. It builds one tab per category in the local database, each tab a
 * SongsListFragment, and starts a catalogue download once a language is stored. It binds to
 * MediaService, which sets mediaService and serviceBound, and keeps a bottom mini player and seek
 * bar in step with local playback broadcasts. Those broadcasts are received only between onResume
 * and onPause. The current song is always re-read from the "curr_song_guid" preference, so any
 * change made elsewhere shows up after loadCurrentSong runs. The options menu handles language
 * change, notifications, cache clearing and several info screens.
 */
package app.musicplayer.activities;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.musicplayer.SongApp;
import app.musicplayer.models.Category;
import app.musicplayer.models.Song;
import app.musicplayer.services.MediaService;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import sanatan.audios.musicplayer.R;

import unnamed.AdDownloader;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.PrefsValues;
import unnamed.DebugLog;
import unnamed.DialogListeners;
import unnamed.DownloadCallback;
import unnamed.ExitClickListener;
import unnamed.LanguageConfig;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import unnamed.MainPagerAdapter;
import unnamed.PlayClickListener;
import unnamed.PreferencesHelper;
import unnamed.ResumeDelayTask;
import unnamed.SongsListFragment;
import unnamed.TimeFormatter;
import unnamed.UpdateClickListener;

public class MainActivity extends BaseActivity {
  public static final int defaultCode = 0;
  /**
   * Runs progressUpdater on the main thread; onDestroy, resetSeekProgress and the pause and
   * completion broadcasts remove its pending posts.
   */
  public Handler progressHandler = new Handler();
  /**
   * True between onStart and onStop; nothing in this class reads it.
   */
  public boolean started = false;
  /**
   * Language code loaded in onCreate. If it is empty, onResume hides the tabs and mini player and
   * skips binding and receiver registration.
   */
  public String selectedLanguage = "";
  /**
   * Set only by serviceConnection. onDestroy checks it so it never unbinds a connection that was
   * not made.
   */
  public boolean serviceBound = false;
  /**
   * Topic names, in the same order as the language dialog rows, so a row index chooses the topic
   * to subscribe to and the rest to unsubscribe from.
   */
  public ArrayList<String> channelIds = new ArrayList<>();

  public ViewPager viewPager;
  public TabLayout tabLayout;
  public View rootView;
  public ImageButton playButton;
  public TimeFormatter sessionTracker;
  public ProgressBar seekProgressBar;
  public SharedPreferences preferences;
  public LinearLayout miniPlayerLayout;
  public TextView titleView;
  public ImageView logoView, songImage;
  public TextView songTitleView, songBriefView;
  public Menu optionsMenu;
  public ProgressDialog progressDialog;
  public MainPagerAdapter pagerAdapter;
  /**
   * Set to false in onCreate. setupViewPager shows the download spinner only while this is false
   * and no categories exist.
   */
  public boolean dataLoaded;
  /**
   * Null until the service connects and again after it disconnects; updateSeekProgress and
   * progressUpdater catch the NullPointerException this causes.
   */
  public MediaService mediaService;
  /**
   * Loaded from the database by the guid stored in preferences. updateMiniPlayerInfo dereferences
   * it, so callers load it first.
   */
  public Song currentSong;
  public AlertDialog languageDialog;

  /**
   * super.onBackPressed already finishes this activity; after that, ExitActivity is launched and
   * finish is called again.
   */
  @Override public void onBackPressed() {
    super.onBackPressed();
    Intent intent = new Intent();
    intent.setClass(this, ExitActivity.class);
    startActivity(intent);
    this.finish();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_song_list);
    // In setupViewPager this field only serves as a non-null guard; the values themselves are read
    // through PrefsValues and PreferencesHelper.
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    this.sessionTracker = new TimeFormatter();
    this.progressDialog = new ProgressDialog(this);
    this.dataLoaded = false;

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_menu);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    AppUtils.initStatusBar(this);
    rootView = findViewById(R.id.parent_view);
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    tabLayout = (TabLayout) findViewById(R.id.tab_layout);
    titleView = (TextView) findViewById(R.id.title);
    logoView = (ImageView) findViewById(R.id.logo);
    miniPlayerLayout = (LinearLayout) findViewById(R.id.mini_player);
    songTitleView = (TextView) findViewById(R.id.song_title);
    songBriefView = (TextView) findViewById(R.id.song_brief);
    songImage = (ImageView) findViewById(R.id.song_image);
    playButton = (ImageButton) findViewById(R.id.bt_play);
    seekProgressBar = (ProgressBar) findViewById(R.id.seek_song_progressbar);

    // First run with no stored language: if the database already returns a category, the code "mr"
    // is stored and its fixed topic subscribed, so the dialog is skipped. Otherwise only the title
    // is set and the dialog is shown below.
    selectedLanguage = PreferencesHelper.getPreferences(this).getString("default_lang", "");
    if (selectedLanguage.isEmpty()) {
      List<Category> categories;
      categories = dbHelper.getCategories(1, 0);
      if (categories.size() > 0) {
        PrefsValues.putString(appContext, "default_lang", "mr");
        selectedLanguage = "mr";
        FirebaseMessaging.getInstance().subscribeToTopic("ANDROID_AUDIOAPP_MARATHI");
      } else {
        LanguageConfig.appTitle = "Audio Library";
      }
    }
    // With a language stored, the tabs are built from cached data first, then refreshed by the
    // download.
    if (!selectedLanguage.isEmpty()) {
      setupViewPager();
      fetchCategories();
      // Stays -1 if the package lookup fails, so any remote minimum of 0 or more then triggers the
      // update dialog.
      int appVersionCode = -1;
      try {
        appVersionCode = this.getPackageManager()
            .getPackageInfo(this.getPackageName(), 0).versionCode;
      } catch (PackageManager.NameNotFoundException ignored) {
      }
      // The remote double is truncated, not rounded: 12.9 becomes 12, and 12 > 11 shows the
      // dialog. Because the dialog cannot be cancelled, the user must pick update or exit.
      if ((int) SongApp.remoteConfig.getDouble("MINIMUM_REQUIRED_VERSION")
          > appVersionCode) { // update required
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
            new androidx.appcompat.app.AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.update_required).setIcon(R.drawable.ic_action_info)
            .setMessage(R.string.update_msg)
            .setCancelable(false).setPositiveButton(R.string.update, new UpdateClickListener(this))
            .setNegativeButton(R.string.exit, new ExitClickListener(this)).create().show();
      }
      // showHelpDialog returns at once while the download spinner is up, so on a first run with an
      // empty database the help text is not shown here.
      showHelpDialog();
    } else {
      showLanguageDialog();
    }

    // Both remote resources are fetched only when online, in the background, with no callback.
    if (PrefsValues.isNetworkAvailable(appContext)) {
      AdDownloader adLoader = new AdDownloader();
      String appTitle = LanguageConfig.appTitle;
      adLoader.load(this,
          "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/AudioApp%2FAds%2Fexit_ad?alt=media",
          false, true, null);
      adLoader.load(this,
          "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/AudioApp%2FAds%2Fexit_onclickurl.txt?alt=media",
          false, true, null);
    }
  }

  /**
   * Rebuilds the adapter from scratch, so calling it again replaces all tabs. Each fragment gets
   * its category through the "category_id" argument, and titles are added in the same order as
   * fragments.
   */
  public final void setupViewPager() {
    titleView.setText(LanguageConfig.appTitle);
    pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
    List<Category> categories = dbHelper.getCategories(10, 0);
    // The spinner cannot be cancelled. Here it is closed only by fetchCategories when offline; the
    // download callback is passed this activity.
    if (categories.size() == 0 && !dataLoaded) {
      this.progressDialog.setTitle(R.string.downloading);
      this.progressDialog.setMessage(getString(R.string.pleasewait));
      this.progressDialog.setIndeterminate(false);
      this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      this.progressDialog.setCancelable(false);
      this.progressDialog.show();
    }
    for (int i = 0; i < categories.size(); i++) {

      int catId = categories.get(i).id;
      Fragment fragment = new SongsListFragment();
      Bundle args = new Bundle();
      args.putInt("category_id", catId);
      fragment.setArguments(args);
      pagerAdapter.fragmentList.add(fragment);
      pagerAdapter.fragmentTitleList.add(categories.get(i).title);
    }
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    // Keeps every tab alive when switching: with 5 tabs the limit is 4. With 0 or 1 tabs the value
    // is -1 or 0, which ViewPager raises to its minimum of 1.
    viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount() - 1);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int i, float v, int i2) {
      }

      @Override public void onPageSelected(int i) {
        // Stores the tab index so the next setupViewPager call can reopen the same tab.
        PrefsValues.putInt(appContext, "POSITION", i);
      }

      @Override public void onPageScrollStateChanged(int i) {
      }
    });

    // A single tab or none needs no tab strip.
    if (viewPager.getAdapter().getCount() <= 1) {
      tabLayout.setVisibility(View.GONE);
    } else {
      tabLayout.setVisibility(View.VISIBLE);
    }

    /* To set the last state of the viewpager */
    if (preferences != null) {
      // A stored -1 means no position was ever saved and maps to the first tab.
      int defValue =
          PrefsValues.getInt(appContext, "POSITION") == -1 ? 0 : PrefsValues.getInt(
              appContext, "POSITION");
      if (viewPager.getAdapter().getCount() >= defValue) {
        viewPager.setCurrentItem(defValue);
      }
    }
    pagerAdapter.notifyDataSetChanged();

    /* play button click events */
    playButton.setOnClickListener(new PlayClickListener(this));

    /* Song forward seekbar initial setup */
    seekProgressBar.setProgress(0);
    // 10000 matches the scale used in updateSeekProgress and resetSeekProgress.
    seekProgressBar.setMax(10000);

    logoView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        showLanguageDialog();
      }
    });
  }

  /**
   * Online, the database file at LanguageConfig.dbPath is downloaded and DownloadCallback receives
   * the result. Offline, the spinner is closed and the user is told.
   */
  public void fetchCategories() {
    DownloadCallback callback = new DownloadCallback(this);
    if (PrefsValues.isNetworkAvailable(appContext)) {
      downloader.download(this, LanguageConfig.dbPath, false, false, callback);
    } else {
      // The isFinishing check avoids dismissing a dialog while the window is being torn down.
      if (!this.isFinishing() && this.progressDialog.isShowing()) {
        this.progressDialog.dismiss();
      }
      // With no tabs the screen is empty, so the snackbar stays up until Retry; Retry shows the
      // spinner again and calls this method again. With tabs already present, a toast is enough.
      if (viewPager.getAdapter().getCount() == 0) {
        final Snackbar snack =
            Snackbar.make(findViewById(R.id.parent_view), R.string.no_internet, Snackbar.LENGTH_INDEFINITE);
        snack.setAction(R.string.retry_btn_text, new View.OnClickListener() {
          @Override public void onClick(View view) {
            progressDialog.setTitle(R.string.downloading);
            progressDialog.setMessage(getString(R.string.pleasewait));
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();
            fetchCategories();
          }
        });
        AppUtils.showSnackbar(appContext, snack);
      } else {
        DebugLog.toast(appContext, R.string.no_internet,true);
      }
    }
  }

  /**
   * Shown at most once per install. The flag is written right after show(), not when OK is
   * pressed, so leaving the dialog open still marks it as seen.
   */
  public final void showHelpDialog() {
    if (this.progressDialog.isShowing()) return;
    Boolean isHelpScreenShown =
        PreferencesHelper.getPreferences(this).getBoolean("SHOWHELPSCREEN", false);
    if (!isHelpScreenShown) {
      String title = this.getResources().getString(R.string.advtDiaLogTitle);
      String message = this.getResources().getString(R.string.advtDiaLogText);
      androidx.appcompat.app.AlertDialog.Builder dialogBuilder =
          new androidx.appcompat.app.AlertDialog.Builder(this);
      dialogBuilder.setIcon(R.drawable.ic_action_info)
          .setTitle(title)
          .setMessage(message)
          .setCancelable(false)
          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          })
          .create()
          .show();
      PrefsValues.putBoolean(this, "SHOWHELPSCREEN", Boolean.TRUE);
    }
  }

  /**
   * When no language configs are loaded it returns before creating a dialog, even on first run.
   */
  public void showLanguageDialog() {
    AlertDialog.Builder b = new AlertDialog.Builder(this);
    b.setTitle("Please select your language:");
    if (LanguageConfig.languageConfigs.size() == 0) return;
    // names, codes and channelIds are filled in the same keySet order, so index which refers to
    // the same language in all three.
    final ArrayList<String> names = new ArrayList<>();
    final ArrayList<String> codes = new ArrayList<>();
    channelIds = new ArrayList<>();
    for (String k : LanguageConfig.languageConfigs.keySet()) {
      HashMap<String, String> record = LanguageConfig.languageConfigs.get(k);
      codes.add(k);
      names.add(record.get("name"));
      channelIds.add(record.get("channel"));
    }
    // Copied here because the click handler runs later; tapping the language already in use only
    // closes the dialog.
    final String pastSelection = selectedLanguage;

    b.setSingleChoiceItems(names.toArray(new CharSequence[names.size()]), -1,
        new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            String code = codes.get(which);
            if (code.equalsIgnoreCase(pastSelection)) {
              if (languageDialog != null && languageDialog.isShowing()) {
                languageDialog.dismiss();
              }
              return;
            }

            // Switching language needs a fresh download, so offline it only closes the dialog and
            // shows an error.
            if (!PrefsValues.isNetworkAvailable(appContext)) {
              languageDialog.dismiss();
              final Snackbar snack = Snackbar.make(findViewById(R.id.parent_view),
                  R.string.error_lang_change, Snackbar.LENGTH_SHORT);
              AppUtils.showSnackbar(appContext, snack);
              return;
            }

            // Writes "0000" as the stored checksum for the database path so the next download is
            // not treated as current. The saved song, tab position and database contents are then
            // cleared.
            PrefsValues.putString(appContext,
                "md5_" + AppUtils.md5(LanguageConfig.dbPath), "0000");
            PrefsValues.putString(appContext, "curr_song_guid", "");
            PrefsValues.putInt(appContext, "POSITION", defaultCode);
            dbHelper.clearAll();
            // Playback is paused and its notification removed, because the song it refers to was
            // just cleared from the database.
            if (mediaService != null) {
              if (mediaService.isPlayingNow()) {
                mediaService.pausePlayback(true);
              }
              mediaService.cancelNotification();
            }
            PrefsValues.putString(appContext, "default_lang", code);
            String currentLanguage = channelIds.get(which);
            // Leaves every other language's topic and joins only the chosen one. Comparing ignores
            // case, so topic names differing only in case count as the same.
            for (String k : channelIds) {
              if (k.equalsIgnoreCase(currentLanguage)) continue;
              FirebaseMessaging.getInstance().unsubscribeFromTopic(k);
              DebugLog.log("DLOG", "## UnSubscribed to: " + k);
            }
            FirebaseMessaging.getInstance().subscribeToTopic(channelIds.get(which));
            DebugLog.log("DLOG", "## Subscribed to: " + channelIds.get(which));
            Bundle bundle = new Bundle();
            bundle.putString("language", names.get(which));
            SongApp.logEventWithParams("app_language", bundle);

            // The new activity is started after finish so onCreate runs again with the new
            // "default_lang".
            if (appContext instanceof MainActivity) {
              DebugLog.log("DLOG", "## Recreate - " + which);
              if (languageDialog != null && languageDialog.isShowing()) {
                languageDialog.dismiss();
              }
              ((MainActivity) appContext).finish();
              Intent intent = new Intent(appContext, MainActivity.class);
              startActivity(intent);
            }
          }
        });
    SharedPreferences pref = PreferencesHelper.getPreferences(this);
    // This local shadows the field and reads the stored preference. With nothing stored yet the
    // dialog cannot be cancelled, which forces a first choice.
    String selectedLanguage = pref.getString("default_lang", "");
    if(selectedLanguage.isEmpty()){
      b.setCancelable(false);
    }else{
      b.setCancelable(true);
    }
    languageDialog = b.create();
    languageDialog.show();
  }

  /**
   * Scales position to 0..10000: 30000 of 120000 gives 0.25 × 10000 = 2500. When the service is
   * null or the player is in a bad state, the bar is reset to 0 instead.
   */
  public static void updateSeekProgress(MainActivity activity) {
    try {
      long totalDuration = activity.mediaService.getDuration();
      long currDuration = activity.mediaService.getPosition();
      // progress on a scale of 0..10000
      int progress = Double.valueOf((double) currDuration / totalDuration * 10000.0).intValue();
      activity.seekProgressBar.setProgress(progress);
    } catch (IllegalStateException e) {
      activity.seekProgressBar.setProgress(0);
      DebugLog.log("DLOG","Illegal State Exception");
    } catch (NullPointerException e) {
      activity.seekProgressBar.setProgress(0);
      DebugLog.log("DLOG",e.getLocalizedMessage());
    }
  }

  /**
   * Stops the polling loop before zeroing, so a pending run cannot set the bar back.
   */
  public static void resetSeekProgress(MainActivity activity) {
    activity.progressHandler.removeCallbacks(activity.progressUpdater);
    activity.seekProgressBar.setProgress(0);
    activity.seekProgressBar.setMax(10000);
  }

  /**
   * Refreshes the bar every 100 ms while playing. It stops posting itself once playback is no
   * longer active, and on either caught exception removes any pending post.
   */
  public Runnable progressUpdater = new Runnable() {

    @Override public void run() {
      updateSeekProgress(MainActivity.this);
      try {
        if (mediaService.isPlayingNow()) {
          progressHandler.postDelayed(this, 100);
        }
      } catch (IllegalStateException e) {
        progressHandler.removeCallbacks(progressUpdater);
      } catch (NullPointerException e) {
        DebugLog.log("DLOG",e.getLocalizedMessage());
        progressHandler.removeCallbacks(progressUpdater);
      }
    }
  };

  /**
   * Needs currentSong to be non-null; the image is loaded asynchronously by AppUtils.loadImage.
   */
  public final void updateMiniPlayerInfo() {
    songTitleView.setText(currentSong.title);
    songBriefView.setText(currentSong.brief);
    AppUtils.loadImage(this, songImage, currentSong.imageurl);
  }

  /**
   * Only the mini player id is handled. keep_playing passes the current state so PlayerActivity
   * knows whether audio is running; this needs a bound service.
   */
  public void controlClick(View v) {
    if (v.getId() == R.id.mini_player) {
      Intent playerActivity = new Intent(this, PlayerActivity.class);
      playerActivity.putExtra("via_notification", true);
      playerActivity.putExtra("keep_playing", mediaService.isPlayingNow());
      startActivity(playerActivity);
    }
  }

  /**
   * mutate() gives each icon its own state, so the tint does not change other users of the same
   * drawable resource.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu, menu);
    int currentTextColor = getResources().getColor(R.color.DefaultPrimaryTextColor);
    for (int i = 0; i < menu.size(); i++) {
      Drawable drawable = menu.getItem(i).getIcon();
      if (drawable != null) {
        drawable.mutate();
        drawable.setColorFilter(currentTextColor, PorterDuff.Mode.SRC_ATOP);
      }
    }
    this.optionsMenu = menu;
    // The clear-cache item is hidden, so its handler below runs only if something makes it
    // visible.
    this.optionsMenu.findItem(R.id.action_clear).setVisible(false);
    updateNotificationBadge();
    return true;
  }

  /**
   * Does nothing until the menu exists. The notification icon must be a LayerDrawable for the cast
   * to work. The badge shows the count of rows whose read column is 0, passed as text.
   */
  public final void updateNotificationBadge() {
    if (optionsMenu != null) {
      LayerDrawable icon = (LayerDrawable) optionsMenu.findItem(R.id.action_notification).getIcon();
      Cursor cursor =
          dbHelper.getReadableDatabase().rawQuery("SELECT n.id FROM notification n " + "WHERE n.read=0", null);
      int cnt = cursor.getCount();
      cursor.close();
      AppUtils.setBadgeCount(this, icon, "" + cnt);
    }
  }

  /**
   * Stops pending progress posts so they do not run against a destroyed activity.
   */
  @Override public void onDestroy() {
    super.onDestroy();
    // remove handlers
    progressHandler.removeCallbacks(progressUpdater);
    if (serviceBound) unbindService(serviceConnection);
  }

  /**
   * Every handled item returns true except home, which finishes and then falls through to super.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      this.finish();
    } else if (item.getItemId() == R.id.action_language) {
      showLanguageDialog();
      return true;
    } else if (item.getItemId() == R.id.action_notification) {
      Intent intent = new Intent(MainActivity.this, NotificationsActivity.class);
      startActivity(intent);
      return true;
    } else if (item.getItemId() == R.id.action_clear) {
      /* Stop the media service */
      if (AppUtils.isServiceRunning(this, MediaService.class)) {
        DebugLog.print("TAG", "Stopping Media Service");
        Intent playIntent = new Intent(this, MediaService.class);
        playIntent.setAction("service.action.stopforeground");
        startService(playIntent);
      } else {
        DebugLog.print("TAG", "Media Service not running");
      }
      /* Delete the files last modified before now. */
      File root = AppUtils.getDirectory(this, "files");
      if (root.exists()) {
        // Walks the directory tree with an explicit stack, depth-first without recursion,
        // collecting only regular files.
        ArrayList<File> wasteToCollect = new ArrayList<File>();
        Stack stack = new Stack<File>();
        stack.clear();
        stack.push(root);
        while (!stack.isEmpty()) {
          File child = (File) stack.pop();
          File[] children = child.listFiles();
          for (File file : children) {
            if (file.isDirectory()) {
              stack.push(file);
            } else {
              wasteToCollect.add(file);
            }
          }
        }
        for (File file : wasteToCollect) {
          if (file.exists()) {
            // Adding 0 days leaves the limit at the current time, so each file whose last
            // modification is earlier than this moment is deleted.
            Calendar limit = Calendar.getInstance();
            limit.add(Calendar.DAY_OF_YEAR, 0);
            Date fileDate = new Date(file.lastModified());
            if (fileDate.before(limit.getTime())) {
              DebugLog.log("DLOG","OLD:" + file.getAbsolutePath() + " : " + fileDate.toString());
              file.delete();
            } else {
              DebugLog.log("DLOG","NEWER:" + file.getAbsolutePath() + " : " + fileDate.toString());
            }
          }
        }
      }
      /* force the db to be downloaded again */
      String key = "md5_" + AppUtils.md5(LanguageConfig.dbPath);
      PreferencesHelper.getPreferences(this).edit().putString(key, "0000").apply();
      dbHelper.clearAll();
      /* Re-create the activity */
      finish();
      // Passing 0, 0 removes the transition animation, so the restart with the same intent looks
      // seamless.
      overridePendingTransition(0, 0);
      startActivity(getIntent());
      Snackbar.make(rootView, "Cache cleaned. Happy Restart!", Snackbar.LENGTH_SHORT).show();
    } else if (item.getItemId() == R.id.action_about) {
      Intent intent = new Intent(this, WebViewActivity.class);
      intent.putExtra("title", getString(R.string.about));
      intent.putExtra("url", SongApp.remoteConfig.getString("ABOUT_US_URL"));
      startActivity(intent);
      return true;
    } else if (item.getItemId() == R.id.action_rate) {
      SongApp.logEvent("App Rating provided");
      // Tries the store app's URI first. If no app handles it, the same intent is retried with the
      // web URL, and a toast is shown only when both fail.
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("market://details?id=" + getPackageName()));
      boolean marketFound = false;
      try {
        startActivity(intent);
        marketFound = true;
      } catch (ActivityNotFoundException ignored) {
      }
      if (!marketFound) {
        intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
        boolean browserFound = false;
        try {
          startActivity(intent);
          browserFound = true;
        } catch (ActivityNotFoundException ignored) {
        }
        if (!browserFound) DebugLog.toast(this, R.string.no_play_market,true);
      }
      return true;
    } else if (item.getItemId() == R.id.action_share) {
      SongApp.logEvent("shared");
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TITLE, getString(R.string.share_app));
      String shareApp = getString(R.string.share_app_content);
      // The share text resource is a format string filled with the app name and package name, in
      // that order.
      String shareMsg = String.format(shareApp, getString(R.string.app_name), getPackageName());
      intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
      intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
      intent = Intent.createChooser(intent, "Share via");
      this.startActivity(intent);
      return true;
    } else if (item.getItemId() == R.id.action_legal) {
      Intent intent = new Intent(this, WebViewActivity.class);
      intent.putExtra("title", getString(R.string.legal_terms));
      intent.putExtra("url", SongApp.remoteConfig.getString("TERMS_URL"));
      startActivity(intent);
      return true;
    } else if (item.getItemId() == R.id.action_report) {
      String supportEmail = SongApp.remoteConfig.getString("SUPPORT_EMAIL");
      Intent intent = new Intent(this, FeedbackActivity.class);
      intent.putExtra("email", supportEmail);
      intent.putExtra("with_info", true);
      startActivity(intent);
      return true;
    } else if (item.getItemId() == R.id.action_version) {
      // Any exception from the lookup or dialog becomes a generic toast instead of a crash.
      try {
        String versionName =
            appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
        androidx.appcompat.app.AlertDialog.Builder builder =
            new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_action_info)
            .setTitle("App Version " + versionName)
            .setCancelable(true)
            .setPositiveButton(R.string.ok, DialogListeners.okListener)
            .show();
      } catch (Exception e) {
        Toast.makeText(appContext, "Error!", Toast.LENGTH_SHORT).show();
        DebugLog.log("DLOG","Exception in appVersionName - " + e.getLocalizedMessage());
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * The binder is cast to MediaService.LocalBinder, so this works only for the in-process service.
   */
  public ServiceConnection serviceConnection = new ServiceConnection() {

    @Override public void onServiceConnected(ComponentName className, IBinder service) {
      MediaService.LocalBinder binder = (MediaService.LocalBinder) service;
      //get service
      mediaService = binder.getService();
      serviceBound = true;
      DebugLog.log("MediaService","Service Bound");
      loadCurrentSong();
      // Without a stored song there is nothing to show, even though the service is bound.
      if (currentSong == null) {
        hideMiniPlayer();
        return;
      }

      // prepared means the player has media loaded: show its position and start polling if it is
      // playing; otherwise zero the bar.
      if (mediaService.prepared) {
        // update song progressbar
        updateSeekProgress(MainActivity.this);
        if (mediaService.isPlayingNow()) {
          playButton.setImageResource(R.drawable.ic_pause);
          progressHandler.post(progressUpdater);
        } else {
          playButton.setImageResource(R.drawable.ic_play_arrow);
        }
        updateMiniPlayerInfo();
        showMiniPlayer();
      } else {
        resetSeekProgress(MainActivity.this);
        updateMiniPlayerInfo();
        showMiniPlayer();
      }
    }

    // Called when the service process goes away; the code rebinds at once, and the service is
    // started again if it is not running.
    @Override public void onServiceDisconnected(ComponentName arg0) {
      DebugLog.log("MediaService","Service UnBound");
      mediaService = null;
      serviceBound = false;
      DebugLog.log("MediaService","Retrying to bind the service...");
      bindMediaService();
    }
  };

  /**
   * Starting the service with the foreground action before binding lets it outlive this binding;
   * BIND_AUTO_CREATE then connects to that instance.
   */
  public final void bindMediaService() {
    Context context = appContext;
    if (!AppUtils.isServiceRunning(context, MediaService.class)) {
      Intent playIntent = new Intent(context, MediaService.class);
      playIntent.setAction("service.action.startforeground");
      context.startService(playIntent);
    }
    Intent intent = new Intent(this, MediaService.class);
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  /**
   * Pairs with registration in onResume, so updates stop while the screen is hidden.
   */
  @Override public void onPause() {
    super.onPause();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackReceiver);
  }

  @Override public void onResume() {
    super.onResume();
    // Returns before registering the receiver or binding, so nothing playback-related runs until a
    // language is chosen.
    if (selectedLanguage.isEmpty()) {
      tabLayout.setVisibility(View.GONE);
      hideMiniPlayer();
      return;
    }

    updateNotificationBadge();

    IntentFilter filter = new IntentFilter();
    filter.addAction("FILE_PLAY_IO_ERROR");
    filter.addAction("STARTED_PLAYING");
    filter.addAction("PAUSED_PLAYING");
    filter.addAction("COMPLETED_PLAYBACK");
    filter.addAction("PLAYING_PREV");
    filter.addAction("PLAYING_NEXT");
    filter.addAction("NEW_NOTIFICATION");
    LocalBroadcastManager.getInstance(this).registerReceiver(playbackReceiver, filter);

    loadCurrentSong();
    boolean isAppInForeground = false;
    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    // Get the running application processes
    List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = manager.getRunningAppProcesses();
    // Only the first process entry is checked; importance 100 is IMPORTANCE_FOREGROUND, and lower
    // values rank higher.
    if (runningAppProcessInfo != null && runningAppProcessInfo.get(0).importance <= 100) {
      isAppInForeground = true;
    }

    if (!serviceBound) {
      // bind only if the application is in foreground
      if (isAppInForeground) {
        bindMediaService();
      } else {
        // delay binding
        new Handler().postDelayed(new ResumeDelayTask(this), 500);
      }
    } else {
      if (currentSong == null) {
        hideMiniPlayer();
        return;
      }

      // The receiver was just registered, so a STARTED_PLAYING or PAUSED_PLAYING broadcast is
      // re-sent to itself to refresh the play button, progress loop and mini player.
      if (mediaService.prepared) {
        updateMiniPlayerInfo();
        showMiniPlayer();
        Intent intent;
        if (mediaService.isPlayingNow()) {
          intent = new Intent("STARTED_PLAYING");
        } else {
          intent = new Intent("PAUSED_PLAYING");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        DebugLog.log("Player","Player Broadcast on resume ");
      } else {
        // Same steps as resetSeekProgress, for a song that is selected but not loaded in the
        // player.
        progressHandler.removeCallbacks(progressUpdater);
        seekProgressBar.setProgress(0);
        seekProgressBar.setMax(10000);
        updateMiniPlayerInfo();
        showMiniPlayer();
      }
    }
  }

  /**
   * Each playback action refreshes the play icon, progress loop and mini player. PLAYING_PREV and
   * PLAYING_NEXT also reload currentSong, because the stored guid has changed.
   */
  public BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      String command = intent.getAction();
      DebugLog.log("DLOG","Received " + command);
      switch (command) {
        case "FILE_PLAY_IO_ERROR":
          // The snackbar needs rootView, which onCreate assigns before any broadcast can arrive.
          Snackbar.make(rootView, R.string.error, Snackbar.LENGTH_SHORT).show();
          break;
        case "STARTED_PLAYING":
          playButton.setImageResource(R.drawable.ic_pause);
          updateSeekProgress(MainActivity.this); // update song progressbar
          progressHandler.post(progressUpdater);
          updateMiniPlayerInfo();
          showMiniPlayer();
          break;
        case "PAUSED_PLAYING":
          updateSeekProgress(MainActivity.this); // update song progressbar
          progressHandler.removeCallbacks(progressUpdater);
          playButton.setImageResource(R.drawable.ic_play_arrow);
          updateMiniPlayerInfo();
          showMiniPlayer();
          break;
        case "COMPLETED_PLAYBACK":
          progressHandler.removeCallbacks(progressUpdater);
          playButton.setImageResource(R.drawable.ic_play_arrow);
          resetSeekProgress(MainActivity.this);
          updateMiniPlayerInfo();
          showMiniPlayer();
          break;
        case "PLAYING_PREV":
        case "PLAYING_NEXT":
          resetSeekProgress(MainActivity.this);
          loadCurrentSong();
          updateMiniPlayerInfo();
          showMiniPlayer();
          break;
        case "NEW_NOTIFICATION":
          updateNotificationBadge();
          break;
      }
    }
  };

  /**
   * Bottom padding equal to the player height keeps the last list rows visible above it: 65 dp at
   * density 2.0 gives 130 px.
   */
  public final void showMiniPlayer() {
    int heightDp = 65;
    int heightPixels = (int) (heightDp * appContext.getResources().getDisplayMetrics().density);
    viewPager.setPadding(0, 0, 0, heightPixels);
    miniPlayerLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Clears the padding so the lists use the full height again.
   */
  public final void hideMiniPlayer() {
    viewPager.setPadding(0, 0, 0, 0);
    miniPlayerLayout.setVisibility(View.GONE);
  }

  @Override public void onStart() {
    super.onStart();
    this.started = true;
  }

  @Override public void onStop() {
    super.onStop();
    this.started = false;
  }

  /**
   * The song guid comes from preferences, where a language change resets it to an empty string;
   * the lookup result is whatever dbHelper returns for that guid.
   */
  public final void loadCurrentSong() {
    SharedPreferences prefs = PreferencesHelper.getPreferences(this);
    currentSong = dbHelper.getSong(prefs.getString("curr_song_guid", ""));
  }
}

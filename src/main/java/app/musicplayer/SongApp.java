/*
 * Sets up the application at start-up: it keeps the running instance and configures logging,
 * Firebase and Remote Config, then requests a messaging token. In-app Remote Config defaults are
 * parsed by hand from an XML resource of entry elements, each holding a key and a value. The
 * static helpers let other code get the application context and log analytics events through the
 * shared instance, which exists only once onCreate has run.
 */
package app.musicplayer;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import sanatan.audios.musicplayer.R;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import unnamed.DebugLog;
import unnamed.ResultListener;

public class SongApp extends Application {

    /**
     * Set in onCreate; until then getContext throws a NullPointerException.
     */
    public static SongApp instance;
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static FirebaseAnalytics analytics;
    public static FirebaseRemoteConfig remoteConfig;

    public static void logEvent(final String name) {
        logEventWithParams(name, null);
    }

    /**
     * Normalises the event name by turning spaces and hyphens into underscores and lower-casing
     * it, so "Play Song-Now" is logged as "play_song_now". A null params becomes an empty Bundle,
     * and any exception from Firebase is logged rather than thrown.
     */
    public static void logEventWithParams(final String name, final Bundle params) {
        Context app = SongApp.getContext();
        String ename = name.replace(" ", "_").replace("-", "_").toLowerCase();
        Bundle bparams = params != null ? params : new Bundle();
        try {
            // Fetches the analytics instance on every call and stores it in the shared static
            // field.
            analytics = FirebaseAnalytics.getInstance(app);
            analytics.logEvent(ename, bparams);
            DebugLog.log("DLOG", "Logged - " + ename);
        } catch (Exception ex) {
            DebugLog.error("DLOG", "Firebase Analytics Error " + ex.getLocalizedMessage());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before anything calls getContext or the logging helpers.
        instance = this;
        DebugLog.enabled = true;
        DebugLog.writeFile = false;
        DebugLog.errorsEnabled = true;

        FirebaseApp.initializeApp(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder builder = new FirebaseRemoteConfigSettings.Builder();
        // Remote Config fetches are throttled to at most one per hour.
        builder.setMinimumFetchIntervalInSeconds(3600L);
        FirebaseRemoteConfigSettings settings = builder.build();
        remoteConfig.setConfigSettingsAsync(settings);

        // Read the in-app defaults (key/value entries) from the XML resource
        Context context = this;
        HashMap<String, String> defaults = new HashMap<>();
        XmlResourceParser xml = null;
        try {
            Resources resources = context.getResources();
            if (resources == null) {
                Log.e("FirebaseRemoteConfig",
                        "Could not find the resources of the current context while trying to set defaults from an XML.");
            } else {
                xml = resources.getXml(R.xml.remote_config_defaults);
                int eventType = xml.getEventType();
                // tag holds the name of the element whose text is being read, and key and value
                // hold the current entry's pair.
                String tag = null;
                String key = null;
                String value = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        tag = xml.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        // A closing entry element commits the pair and then clears both fields, so
                        // values never leak into the next entry. For example, an entry with key a
                        // and value b stores a=b; if either is missing the entry is skipped with a
                        // warning. A repeated key replaces the earlier value.
                        if (xml.getName().equals("entry")) {
                            if (key != null && value != null) {
                                defaults.put(key, value);
                            } else {
                                Log.w("FirebaseRemoteConfig",
                                        "An entry in the defaults XML has an invalid key and/or value tag.");
                            }
                            key = null;
                            value = null;
                        }
                        // Clearing tag on every closing element means text that comes after a
                        // closing tag is not taken as a key or value.
                        tag = null;
                    } else if (eventType == XmlPullParser.TEXT && tag != null) {
                        switch (tag) {
                            case "key":
                                key = xml.getText();
                                break;
                            case "value":
                                value = xml.getText();
                                break;
                            default:
                                Log.w("FirebaseRemoteConfig",
                                        "Encountered an unexpected tag while parsing the defaults XML.");
                                break;
                        }
                    }
                    eventType = xml.next();
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("FirebaseRemoteConfig", "Encountered an error while parsing the defaults XML file.", e);
        } finally {
            // Closes the parser on every path, including parse errors.
            if (xml != null) xml.close();
        }

        // Runs after the try, so entries parsed before any XML error are still applied as
        // defaults.
        remoteConfig.setDefaultsAsync(new HashMap<String, Object>(defaults));
        remoteConfig.fetch();

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new ResultListener());
    }
}

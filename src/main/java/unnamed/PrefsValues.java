/*
 * Every call fetches the default SharedPreferences anew through PreferencesHelper, so reads see
 * the current store, and each write opens its own editor for one key. isOnline is the instance
 * form of isNetworkAvailable, reached through the shared instance.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Typed reads and writes of the app's settings (PreferencesHelper), and the network check. A missing
 * string reads as "", a missing int as -1.
 */
public class PrefsValues {

    public static final PrefsValues instance = new PrefsValues();

    public static String getPrefString(Context context, String key) {
        return PreferencesHelper.getPreferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        PreferencesHelper.getPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return PreferencesHelper.getPreferences(context).getInt(key, -1);
    }

    public static void putInt(Context context, String key, int value) {
        PreferencesHelper.getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * The boxed Boolean is unboxed for putBoolean, so a null value throws NullPointerException.
     */
    public static void putBoolean(Context context, String key, Boolean value) {
        PreferencesHelper.getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }
}

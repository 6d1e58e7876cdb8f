package unnamed;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * The app's log: debug lines pass while enabled, errors while errorsEnabled. writeFile is kept for
 * the setting SongApp makes; nothing writes a file.
 */
public class DebugLog {

    public static boolean enabled, writeFile, errorsEnabled;

    public static void log(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void print(String tag, String msg) {
        log(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (errorsEnabled) Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void toast(Context context, int resId, boolean longToast) {
        Toast.makeText(context, resId, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}

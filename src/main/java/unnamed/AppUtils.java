/*
 * Static helpers for the screens and services: MD5 names for stored files under the files
 * directory, status bar colour, dp to pixel conversion, Glide image loading, a count badge drawn
 * by CountBadge into a LayerDrawable layer, a running-service check, device details chosen by a
 * DeviceInfo kind, and a content URI's file path. The methods share no state. getDeviceInfo and
 * getDataColumn are instance methods, so callers reach them through instance.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.format.Formatter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;

import sanatan.audios.musicplayer.R;

/**
 * Helpers shared by the screens and services: file names and folders, images, badges and device
 * information.
 */
public class AppUtils {

    /**
     * The one instance built here, used to call the two non-static methods.
     */
    public static final AppUtils instance = new AppUtils();

    /**
     * The 32 hex digits of the MD5 of text; stored files are named by it, e.g. md5 of a song's URL.
     */
    public static String md5(String text) {
        try {
            // The digest is 16 bytes. BigInteger(1, …) reads them as a positive number, so there
            // is no minus sign. "%032x" adds back the leading zeros the number drops, so a digest
            // starting with byte 0x0a still prints "0a…" and the name is always 32 characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only turns the checked exception into
            // an unchecked one for callers.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The folder name under the app's files directory; it may not exist yet.
     */
    public static File getDirectory(Context context, String name) {
        // This only builds the path; writers such as the downloader call mkdirs before storing
        // into it.
        return new File(context.getFilesDir(), name);
    }

    public static void initStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void loadImage(Context context, ImageView view, String url) {
        // Glide ties the request to the context's lifecycle and loads and decodes off the main
        // thread before setting the image.
        Glide.with(context).load(url).into(view);
    }

    /**
     * Puts the count into the icon's badge layer (R.id.ic_badge); "0" or "" hides the badge.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        // mutate stops the badge change from reaching other drawables that share this icon's
        // constant state.
        icon.mutate();
        // Nothing is replaced if the icon has no layer with this id; setDrawableByLayerId then
        // returns false, which is ignored here.
        icon.setDrawableByLayerId(R.id.ic_badge, new CountBadge(context, count));
        // Forces a redraw so the new badge appears at once.
        icon.invalidateSelf();
    }

    public static void showSnackbar(Context context, Snackbar snackbar) {
        snackbar.show();
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name; Integer.MAX_VALUE asks for every running service
        // the system will report.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }
        return false;
    }

    public String getDeviceInfo(Context context, DeviceInfo kind) {
        // Filled on each call, though only the two memory kinds read it.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        switch (kind) {
            case DEVICE_SYSTEM_VERSION:
                // The form is "MANUFACTURER MODEL (Android RELEASE)".
                return Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")";
            case DEVICE_VERSION:
                // The API level as decimal text, e.g. 33 becomes "33".
                return String.valueOf(Build.VERSION.SDK_INT);
            case DEVICE_LANGUAGE:
                // The language name written in the default locale's own language, e.g. "English".
                return Locale.getDefault().getDisplayLanguage();
            case DEVICE_TIME_ZONE:
                // An IANA zone ID such as "Asia/Kolkata".
                return TimeZone.getDefault().getID();
            case DEVICE_TOTAL_MEMORY:
                // Byte counts are turned into readable text with units, using the context's
                // locale.
                return Formatter.formatFileSize(context, memory.totalMem);
            case DEVICE_FREE_MEMORY:
                return Formatter.formatFileSize(context, memory.availMem);
            default:
                // DEVICE_TYPE lands here. The masked size is 1 (small), 2 (normal), 3 (large) or 4
                // (xlarge), so 3 and 4 give "Tablet", and 0 (undefined) gives "Phone".
                int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";
        }
    }

    /**
     * The file path in the _data column of a content URI, or null when the provider has none.
     */
    public String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        // try-with-resources closes the cursor and skips close when query returns null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read; getColumnIndexOrThrow throws
                // IllegalArgumentException if the provider leaves out the column.
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        }
        // Also reached when the cursor has no rows.
        return null;
    }

    /**
     * A red dot with the count in white, drawn in the upper right of the icon.
     */
    public static class CountBadge extends Drawable {
        public final String count;
        /**
         * Fill paint for the red circle.
         */
        public final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Text is centred on the x passed to drawText.
         */
        public final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

        public CountBadge(Context context, String count) {
            this.count = count;
            circle.setColor(Color.RED);
            text.setColor(Color.WHITE);
            text.setTextAlign(Paint.Align.CENTER);
            // 10 sp turned into pixels with scaledDensity, so the number follows the user's font
            // scale.
            text.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
        }

        @Override
        public void draw(Canvas canvas) {
            // count must not be null; an empty or "0" count leaves this layer blank.
            if (count.isEmpty() || count.equals("0")) return;
            Rect bounds = getBounds();
            // The radius is a quarter of the shorter side. For 48×48 bounds that is 12, with the
            // centre at (right−12, top+12), so the circle touches the top and right edges.
            float radius = Math.min(bounds.width(), bounds.height()) / 4f;
            float x = bounds.right - radius;
            float y = bounds.top + radius;
            canvas.drawCircle(x, y, radius, circle);
            Rect textBounds = new Rect();
            text.getTextBounds(count, 0, count.length(), textBounds);
            // y is the text baseline, so adding half the text height puts the digits roughly
            // centred on the circle.
            canvas.drawText(count, x, y + textBounds.height() / 2f, text);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because only the circle is painted and the rest of the bounds stay
            // transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}

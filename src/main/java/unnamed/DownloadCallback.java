package unnamed;

import android.app.ProgressDialog;

import app.musicplayer.activities.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sanatan.audios.musicplayer.R;

/**
 * The main screen's catalogue download: the database file is a JSON object with a "categories" and
 * a "songs" array, in the fields MusicDatabaseHelper.insertCategories/insertSongs read.
 * DownloadListener and SyncCallback extend it with a null activity and their own onResult.
 */
public class DownloadCallback {

    public MainActivity activity;

    public DownloadCallback(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * result is the percentage (a Double) while running, the Map {url, urlhash, path} when the
     * file is there, null on failure.
     */
    public void onResult(boolean success, Object result) {
        // A screen that is going away (a language change restarts it) must not refill the database.
        if (activity.isFinishing())
            return;
        ProgressDialog progressDialog = activity.progressDialog;
        if (success && result instanceof Double) {
            showProgress(progressDialog, (Double) result);
            return;
        }
        if (success && result instanceof Map) {
            String path = ((Map<String, String>) result).get("path");
            try {
                fillDatabase(activity.dbHelper, path);
                activity.dataLoaded = true;
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                activity.setupViewPager();
                // The help dialog waits until the spinner is gone.
                activity.showHelpDialog();
                return;
            } catch (IOException | JSONException e) {
                DebugLog.log("DLOG", "Database file not read: " + e.getLocalizedMessage());
            }
        }
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        DebugLog.toast(activity, R.string.error, true);
    }

    /**
     * Shows the download's percentage in the spinner's message while the spinner is up.
     */
    public static void showProgress(ProgressDialog progressDialog, Double percent) {
        if (progressDialog.isShowing())
            progressDialog.setMessage(progressDialog.getContext().getString(R.string.pleasewait) + " "
                    + percent.intValue() + "%");
    }

    /**
     * Reads the database file at path into the database.
     */
    public static void fillDatabase(MusicDatabaseHelper database, String path) throws IOException, JSONException {
        JSONObject json = new JSONObject(readFile(path));
        database.insertCategories(json.getJSONArray("categories"));
        database.insertSongs(json.getJSONArray("songs"));
    }

    public static String readFile(String path) throws IOException {
        FileInputStream in = new FileInputStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        in.close();
        return out.toString("UTF-8");
    }
}

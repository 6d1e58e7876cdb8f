package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a URL over HTTP into the files directory, named by the md5 of the URL (the names the
 * exit screen looks for).
 */
public class AdDownloader {


    /**
     * Runs on a background thread. A file that is already there is kept unless force is set; the
     * download goes to a temp file that replaces it when complete, then is encrypted when asked.
     * The callback, when given, gets the result on the main thread: the Map {url, urlhash, path},
     * or null on failure.
     */
    public void load(final Context context, final String url, final boolean encrypt, final boolean force,
                     final DownloadCallback callback) {
        final File dir = AppUtils.getDirectory(context, "files");
        final String fileName = AppUtils.md5(url);
        final File file = new File(dir, fileName);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (force || !file.exists()) {
                    File tempFile = new File(context.getCacheDir(), fileName);
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        // An error page is not stored in place of the file.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                            throw new IOException("HTTP " + connection.getResponseCode());
                        InputStream in = connection.getInputStream();
                        FileOutputStream out = new FileOutputStream(tempFile);
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                        out.close();
                        in.close();
                        connection.disconnect();
                        dir.mkdirs();
                        file.delete();
                        if (!tempFile.renameTo(file))
                            throw new IOException("Not moved into place: " + file);
                    } catch (Exception e) {
                        DebugLog.log("DLOG", "Download of " + url + " failed: " + e.getLocalizedMessage());
                        tempFile.delete();
                        S3Downloader.report(callback, false, null);
                        return;
                    }
                    if (encrypt && !FileEncryptor.encryptFile(context, file.getPath())) {
                        file.delete();
                        S3Downloader.report(callback, false, null);
                        return;
                    }
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("url", url);
                params.put("urlhash", fileName);
                params.put("path", file.getPath());
                S3Downloader.report(callback, true, params);
            }
        }).start();
    }
}

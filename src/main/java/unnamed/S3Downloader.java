package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import sanatan.audios.musicplayer.R;

/**
 * Downloads a key of the storage bucket into the files directory, named by the md5 of the key.
 * Endpoint, bucket and keys are the settings s3_endpoint, s3_bucket, s3_access_key and
 * s3_secret_key, or the string resources of the same names when a setting is empty.
 */
public class S3Downloader {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The object's ETag is read first on a background thread. When it equals the stored
     * "md5_" + md5(key) value and the file is there, the transfer is skipped and the callback gets
     * the result at once; a stored "0000" never matches, and force skips the check. Every callback
     * runs on the main thread.
     */
    public void download(final Context context, final String key, final boolean encrypt, final boolean force,
                         final DownloadCallback callback) {
        TransferNetworkLossHandler.getInstance(context.getApplicationContext());
        final String bucket = setting(context, "s3_bucket", R.string.s3_bucket);
        BasicAWSCredentials credentials = new BasicAWSCredentials(
                setting(context, "s3_access_key", R.string.s3_access_key),
                setting(context, "s3_secret_key", R.string.s3_secret_key));
        final AmazonS3Client s3Client = new AmazonS3Client(credentials);
        s3Client.setEndpoint(setting(context, "s3_endpoint", R.string.s3_endpoint));
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        final TransferUtility transferUtility = TransferUtility.builder()
                .context(context.getApplicationContext()).s3Client(s3Client).defaultBucket(bucket).build();

        final File dir = AppUtils.getDirectory(context, "files");
        dir.mkdirs();
        final String fileName = AppUtils.md5(key);
        final File file = new File(dir, fileName);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ObjectMetadata metadata;
                try {
                    metadata = s3Client.getObjectMetadata(bucket, key);
                } catch (Exception e) {
                    DebugLog.log("DLOG", "Metadata of " + key + " failed: " + e.getLocalizedMessage());
                    report(callback, false, null);
                    return;
                }
                String etag = metadata.getETag();
                if (!force && etag != null && etag.equals(PrefsValues.getPrefString(context, "md5_" + fileName))
                        && file.exists()) {
                    DebugLog.log("DLOG", "Unchanged, not downloaded: " + key);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("url", key);
                    params.put("urlhash", fileName);
                    params.put("path", file.getPath());
                    report(callback, true, params);
                    return;
                }
                // A left-over partial file would make the transfer resume from its length.
                File tempFile = new File(context.getCacheDir(), fileName);
                tempFile.delete();
                transferUtility.download(bucket, key, tempFile, new S3TransferListener(S3Downloader.this, callback,
                        metadata.getContentLength(), tempFile, dir, fileName, encrypt, context, etag, key));
            }
        }).start();
    }

    /**
     * Hands a result to the callback, when there is one, on the main thread.
     */
    public static void report(final DownloadCallback callback, final boolean success, final Object result) {
        if (callback == null)
            return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(success, result);
            }
        });
    }

    /**
     * The stored setting, or the string resource when it is empty.
     */
    public static String setting(Context context, String key, int resId) {
        String value = PrefsValues.getPrefString(context, key);
        return value.isEmpty() ? context.getString(resId) : value;
    }
}

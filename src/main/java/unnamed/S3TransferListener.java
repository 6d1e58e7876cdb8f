/*
 * Turns transfer events for one download into results on an optional DownloadCallback; a null
 * callback means events are only logged. Progress reports true with a Double percentage. Failed,
 * cancelled or network-waiting transfers report false with null. On completion the temp file's
 * size must match, then it is moved to dir/fileName, replacing any file there, and encrypted if
 * asked. Its hash is then saved in preferences and true is reported with a map of url, name and
 * path. Each failure after completion also reports false with null.
 */
package unnamed;

import android.content.Context;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class S3TransferListener implements TransferListener {

    public final DownloadCallback callback;
    /**
     * Any difference from the temp file's length at completion, larger or smaller, counts as
     * failure.
     */
    public final long fileSize ;
    public final File tempFile ;
    public final File dir ;
    public final String fileName ;

    public final Context context ;
    public final String url;
    public final String hashValue;
    public final boolean encrypted ;



    public S3TransferListener(S3Downloader s3Downloader,
                       final DownloadCallback callback,final long fileSize,final File tempFile,final File dir,final String fileName,final  boolean encrypt,final Context context,final String hash,final String url) {
        this.callback = callback;
        this.fileSize = fileSize;
        this.tempFile = tempFile;
        this.dir = dir;
        this.fileName = fileName ;
        this.encrypted = encrypt ;
        this.context= context;
        this.hashValue = hash;
        this.url = url;

    }

    @Override
    public void onError(int id, Exception ex) {
        // Handle a failure
        DebugLog.log("DLOG","Error: "+ ex.getLocalizedMessage());
        if(callback!=null)
            callback.onResult(false, null);

    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
        // The float division never throws: 512 of 2048 bytes gives 25.0, while a bytesTotal of 0
        // gives NaN or Infinity.
        double progressPercentage = (float) bytesCurrent / bytesTotal * 100.0F;
        DebugLog.log("DLOG","DO ID:"+id +"   bytesCurrent: "+bytesCurrent+"   bytesTotal: "+bytesTotal+" "+progressPercentage + "%");
        if(callback!=null)
            callback.onResult(true, progressPercentage);

    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        DebugLog.log("DLOG","DO onStateChanged: "+ id +", "+ state.toString());

        // States other than these three and COMPLETED send nothing to the callback.
        if(state ==TransferState.FAILED || state ==TransferState.CANCELED || state == TransferState.WAITING_FOR_NETWORK) {

            if(callback!=null)
                callback.onResult(false, null);

        } else if(TransferState.COMPLETED == state) {

            // Compare expected and actual file size; stop if the download is incomplete
            if(fileSize != tempFile.length()) {
                DebugLog.log("DLOG", "## DO Expected FileSize: "+fileSize);

                DebugLog.log("DLOG", "## DO Incomplete Old File "+ tempFile.length());
                // On a size mismatch the partial temp file is removed and failure is reported.
                tempFile.delete();
                if(callback!=null)
                    callback.onResult(false, null);
                return ;
            }
            DebugLog.log("DLOG", "DO TransferState.COMPLETED");

            // fileOld is the final destination, not an earlier copy; whatever already sits at that
            // path is deleted before the move.
            File fileOld = new File(dir, fileName);

            // Check if file is already existed
            if (fileOld.exists())
                fileOld.delete();

            // A failed move reports failure, and no hash is stored for a file that is not there.
            if (!tempFile.renameTo(fileOld)) {
                if(callback!=null)
                    callback.onResult(false, null);
                return;
            }

            // Encrypt it if needs to
            if (encrypted && !FileEncryptor.encryptFile(context, fileOld.getPath())) {

                // After a failed encryption the moved file is removed too, so neither file remains
                // and no hash is stored.
                fileOld.delete();
                if(callback!=null)
                    callback.onResult(false, null);

                return;
            }
            DebugLog.log("DLOG", "DO Encrypted - Listner = "+(callback!=null?"true":"false") );
            // The hash is saved under "md5_" plus fileName only after the move and any encryption
            // succeed.
            PrefsValues.putString(context, "md5_"+fileName, hashValue);
            Map<String, String> params = new HashMap<String, String>();
            params.put("url", url);
            // urlhash carries fileName, the same name the stored file uses.
            params.put("urlhash", fileName);
            params.put("path", fileOld .getPath());
            if(callback!=null) {
                callback.onResult(true, params);
            }
        }


    }
}

package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Holds the decrypted temp copy of the song being played and the stream whose descriptor the
 * player reads. Only one copy is kept: opening the next one lets the previous go.
 */
public class PlayerHelper {

    public static FileInputStream inputStream;
    public static File tempFile;

    /**
     * Starts a new song from a clean state: what an earlier song left is let go.
     */
    public static void init(Context context) {
        releaseResources(context);
    }

    /**
     * Opens the file and returns its descriptor; the stream stays open until releaseResources.
     * A null file (failed decryption) throws NullPointerException, which the callers handle.
     */
    public static FileDescriptor getFileDescriptor(File file) throws IOException {
        FileInputStream stream = new FileInputStream(file);
        if (inputStream != null || tempFile != null) {
            releaseResources(null);
        }
        inputStream = stream;
        tempFile = file;
        return stream.getFD();
    }

    /**
     * Closes the stream and deletes the decrypted temp copy.
     */
    public static void releaseResources(Context context) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                DebugLog.log("DLOG", "Could not close the audio stream: " + e.getLocalizedMessage());
            }
            inputStream = null;
        }
        if (tempFile != null) {
            tempFile.delete();
            tempFile = null;
        }
    }
}

package app.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.musicplayer.activities.MainActivity;
import app.musicplayer.services.MediaService;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.keystore.AndroidKeyStoreProvider;
import unnamed.PrefsValues;

/**
 * Brings up what the app needs around it on this machine, as tests and the start use it: the storage
 * bucket (s3proxy in this process, on 127.0.0.1, seeded from stubs/s3, one folder a bucket), the
 * AndroidKeyStore stand-in, the media info that the device's player would read from the files, and
 * the media service that Android would create and bind.
 */
public class StandIns {

    public static S3Proxy s3;
    public static BlobStore store;
    public static MediaService mediaService;

    public static void start(Context context) throws Exception {
        // Libraries' singletons outlive a test: LocalBroadcastManager with earlier tests' receivers,
        // SnackbarManager with an earlier test's snackbar that keeps new ones queued.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"),
                "snackbarManager", null);
        if (s3 == null) {
            store = ContextBuilder.newBuilder("transient").credentials("identity", "credential")
                    .build(BlobStoreContext.class).getBlobStore();
            File root = new File("stubs/s3");
            for (File bucket : root.listFiles(File::isDirectory)) {
                store.createContainerInLocation(null, bucket.getName());
                List<Path> files;
                try (Stream<Path> walk = Files.walk(bucket.toPath())) {
                    files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
                }
                for (Path file : files) {
                    String key = bucket.toPath().relativize(file).toString();
                    store.putBlob(bucket.getName(), store.blobBuilder(key).payload(file.toFile())
                            .contentLength(Files.size(file)).build());
                }
            }
            s3 = S3Proxy.builder().blobStore(store).endpoint(URI.create("http://127.0.0.1:0"))
                    .awsAuthentication(AuthenticationType.NONE, null, null).build();
            s3.start();
            while (!"STARTED".equals(s3.getState())) Thread.sleep(10);
        }
        AndroidKeyStoreProvider.install();
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        PrefsValues.putString(context, "s3_endpoint", "http://127.0.0.1:" + s3.getPort());
        mediaService = Robolectric.buildService(MediaService.class).create().get();
        shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MediaService.class), mediaService.onBind(new Intent()));
    }

    /**
     * Runs the main looper and waits, until the condition holds or about ten seconds have passed.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The app's start with a language already chosen: MainActivity, once its tabs are loaded from
     * the bucket.
     */
    public static MainActivity startMain(String language) throws Exception {
        start(SongApp.instance);
        PrefsValues.putString(SongApp.instance, "default_lang", language);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (!idleUntil(() -> activity.pagerAdapter.getCount() > 0 && !activity.progressDialog.isShowing())) {
            throw new AssertionError("the catalogue did not load");
        }
        return activity;
    }
}

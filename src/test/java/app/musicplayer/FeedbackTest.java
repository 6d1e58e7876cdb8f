/*
 * Robolectric tests of the feedback screen. They cover opening it from the report menu item, its
 * legal line with links to the device information and the log, the mail intent with zipped
 * attachments, refusing blank text, the storage permission flow through app settings, and reading
 * picked images from file and documents-provider URIs. FeedbackActivity is built from an intent
 * carrying the "email" and "with_info" extras. submit types the text, taps send and returns the
 * mail intent inside the started chooser, and unzip checks an attachment's FileProvider URI and
 * reads its only entry. Before each test, FileProvider's static root cache is cleared, so the URIs
 * it builds point into that test's own folders.
 */
package app.musicplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.musicplayer.activities.FeedbackActivity;
import app.musicplayer.activities.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import sanatan.audios.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /** FileProvider keeps its roots in a static map, and each Robolectric test has its own folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The private static "sCache" field is reached by reflection. Once it is cleared, the next
        // FileProvider lookup rebuilds its roots from the current test's directories.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void reportFromMenuSendsFeedbackWithDeviceInfoAndLog() throws Exception {
        MainActivity main = StandIns.startMain("en");
        // The report item starts FeedbackActivity and passes the support address as the "email"
        // extra.
        main.onOptionsItemSelected(main.optionsMenu.findItem(R.id.action_report));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("support@example.com", started.getStringExtra("email"));
        // The feedback activity is built from the very intent MainActivity started, extras
        // included.
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();

        TextView legal = activity.findViewById(R.id.info_legal);
        Spanned line = (Spanned) legal.getText();
        // The legal line holds two clickable spans, in order: "system information", then "log
        // data".
        ClickableSpan[] links = line.getSpans(0, line.length(), ClickableSpan.class);
        assertEquals("system information", line.subSequence(line.getSpanStart(links[0]), line.getSpanEnd(links[0])).toString());
        assertEquals("log data", line.subSequence(line.getSpanStart(links[1]), line.getSpanEnd(links[1])).toString());
        // Clicking the first link shows deviceInfo as the message of an alert dialog.
        links[0].onClick(legal);
        assertEquals(activity.deviceInfo, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Each deviceInfo line starts with a newline and a space. For example, the SDK line is "\n
        // SDK Version: " followed by Build.VERSION.SDK_INT and a newline.
        assertTrue(activity.deviceInfo.contains("\n SDK Version: " + Build.VERSION.SDK_INT + "\n"));
        assertTrue(activity.deviceInfo.contains("\n Device Type: Phone\n"));
        links[1].onClick(legal);
        assertEquals(activity.systemLog, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Intent mail = submit(activity, "Lovely chants");
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback on Audio Library", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Lovely chants", mail.getStringExtra(Intent.EXTRA_TEXT));
        // With info included there are two attachments, device info first and the log second. Each
        // is a zip in the external cache with one entry named after it.
        ArrayList<Uri> attached = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, attached.size());
        assertEquals(activity.deviceInfo, unzip(activity, attached.get(0), "device_info"));
        assertEquals(activity.systemLog, unzip(activity, attached.get(1), "device_log"));
        // Sending feedback finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** Without info: no legal line; blank text is refused; a refused permission leads to settings; the picked image is the one attachment. */
    @Test
    public void withoutInfoBlankTextPermissionAndPickedImage() throws Exception {
        Intent intent = new Intent().putExtra("email", "help@example.com").putExtra("with_info", false);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // With "with_info" set to false, the legal line is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.info_legal).getVisibility());
        // Text of only spaces and newlines is refused. No chooser starts, so submit returns null,
        // an error is set on the input, and the activity stays open.
        assertNull(submit(activity, " \n "));
        assertEquals("Please write your feedback", activity.feedbackInput.getError().toString());
        assertFalse(activity.isFinishing());

        // Tapping select-image without the permission requests READ_EXTERNAL_STORAGE.
        activity.findViewById(R.id.selectImage).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Removes the newest activity started for result, so the read after the denial sees the
        // settings screen.
        shadow.getNextStartedActivityForResult();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial an alert is shown. Its positive button opens this app's details page in
        // Settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // allowed in the settings: back from there, the picker opens
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission is granted while the user is in Settings. The return comes back as
        // RESULT_CANCELED, and the activity then finds the permission granted and starts the
        // picker.
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        // The picker is a chooser that wraps an ACTION_GET_CONTENT intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File image = new File(activity.getExternalCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 40x30 PNG is written, so decoding the picked file produces a drawable.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertNotNull(activity.selectedImageView.getDrawable());
        // Once an image is shown, the selection container is hidden.
        assertEquals(View.GONE, activity.selectContainer.getVisibility());

        ArrayList<Uri> attached = submit(activity, "See the picture").getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, attached.size());
        // Without info, the picked image is the only attachment. It is exposed through the
        // authority package name + ".provider", under the external_cache root.
        assertEquals("content://" + activity.getPackageName() + ".provider/external_cache/picked.png", attached.get(0).toString());
    }

    /** From API 30 a phone state permission that is not granted leaves the network type unread, rationale due or not. */
    @Test
    public void phoneStateNotGrantedWithRationaleDue() {
        shadowOf(SongApp.instance.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        shadowOf(SongApp.instance.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup().get();
        // The network type is the last line of deviceInfo.
        assertTrue(activity.deviceInfo.endsWith("\n Data Type: Permission Denied"));
    }

    /** An image picked through the storage or the downloads documents provider is read from its own path. */
    @Test
    public void imagePickedThroughDocumentProviders() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, new Intent()).setup().get();
        // The same file is reached through both documents providers below.
        File image = new File(Environment.getExternalStorageDirectory(), "Pictures/a.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Each pair is a provider authority and a document id. The external storage id is
        // "primary:" followed by a path relative to storage, and the downloads id is "raw:"
        // followed by the absolute path.
        String[][] picks = {{"com.android.externalstorage.documents", "primary:Pictures/a.png"},
                {"com.android.providers.downloads.documents", "raw:" + image.getPath()}};
        for (String[] pick : picks) {
            ComponentName provider = new ComponentName(activity.getPackageName(), pick[0]);
            // Registers the authority as a provider with the documents-provider intent filter, so
            // DocumentsContract accepts URIs built for it as document URIs.
            shadowOf(activity.getPackageManager()).addProviderIfNotPresent(provider).authority = pick[0];
            shadowOf(activity.getPackageManager()).addIntentFilterForProvider(provider,
                    new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
            // Cleared on each pass, so the assertion cannot pass on a path left over from the
            // previous provider.
            activity.selectedImagePath = null;
            activity.onActivityResult(activity.imageRequestCode, Activity.RESULT_OK,
                    new Intent().setData(DocumentsContract.buildDocumentUri(pick[0], pick[1])));
            assertEquals(image.getPath(), activity.selectedImagePath);
        }
    }

    /** Types the text and submits; the mail intent of the started chooser, or null when none started. */
    static Intent submit(FeedbackActivity activity, String text) {
        activity.feedbackInput.setText(text);
        activity.findViewById(R.id.submitSuggestion).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Null when nothing started, for example after blank text is refused.
        if (chooser == null) return null;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's EXTRA_INTENT is the mail intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The one entry of a zip attachment: the URI names it in the external cache through the app's FileProvider. */
    static String unzip(Activity activity, Uri uri, String name) throws Exception {
        assertEquals("content://" + activity.getPackageName() + ".provider/external_cache/" + name + ".zip", uri.toString());
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(activity.getExternalCacheDir(), name + ".zip")))) {
            // The entry is named after the attachment, without ".zip".
            assertEquals(name, in.getNextEntry().getName());
            // Reads the rest of the current entry and decodes it as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}

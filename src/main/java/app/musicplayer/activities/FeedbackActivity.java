/*
 * Collects a feedback message, an optional picked image and, when the launching intent asks for
 * it, a zipped device summary and process log, then hands them all to an email app through a share
 * chooser. The constructor snapshots the log before onCreate runs, and onCreate builds the device
 * summary from intent extras and system services. Both strings wait in fields until the submit
 * button is pressed. Image picking goes through a storage-permission check, then a content
 * chooser, and onActivityResult turns the returned URI into a file path that submit later
 * attaches. A denied permission leads to a dialog that opens the app's settings page, and the
 * return from that page lands in onActivityResult again.
 */
package app.musicplayer.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import sanatan.audios.musicplayer.R;

import unnamed.AppUtils;
import unnamed.BaseActivity;
import androidx.core.content.ContextCompat;
import unnamed.DebugLog;
import unnamed.DeviceInfo;
import unnamed.LogDataSpan;
import unnamed.StringUtils;
import unnamed.SystemInfoSpan;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    public EditText feedbackInput;
    public String email;
    /**
     * Request code for the image chooser; onActivityResult acts on it only together with
     * RESULT_OK.
     */
    public int imageRequestCode = 125;
    public ImageView selectedImageView;
    /**
     * File path of the picked image. openImagePicker resets it to null, and submit attaches an
     * image only when it is non-null.
     */
    public String selectedImagePath;
    public LinearLayout selectContainer;
    /**
     * Read from the "with_info" extra. When false, the legal text is hidden and no device or log
     * attachment is built.
     */
    public boolean withInfo;
    /**
     * systemLog is filled in the constructor and deviceInfo in onCreate; each is written to a
     * zipped cache file only on submit.
     */
    public String systemLog, deviceInfo;


    /**
     * Runs when the activity object is instantiated, so the captured log is what the buffer held
     * just before this screen was created.
     */
    public FeedbackActivity() {
        StringBuilder log = new StringBuilder();
        log.append("\n\n ==== SYSTEM-LOG ===\n\n");
        int pid = android.os.Process.myPid();
        try {
            // -d dumps the current buffer and exits instead of following it, so readLine
            // eventually returns null and the loop ends; threadtime puts process and thread ids on
            // every line.
            String command = String.format("logcat -d -v threadtime *:*");
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String currentLine = "";
            // tags that are left out of the log
            String[] filteredKeywords = {
                    // AWS SDK logging
                    "AmazonS3Client",
                    "AWS4Signer",
                    "EGL_emulation", "ConnectionTracker", "ios.musicplaye", "TransportRuntime",
                    "chatty", "Choreographer", "OpenGLRenderer", "S3MetadataResponseHandl",
                    "ActivityThread",
            };

            whileLoop:
            while ((currentLine = reader.readLine()) != null) {
                // A line is kept only if the process id's digits appear somewhere in its text as a
                // substring; every other line is dropped.
                if(currentLine.contains(String.valueOf(pid))) {

                    for (String keyword : filteredKeywords) {
                        if (currentLine.contains(keyword)) {
                            // The labelled continue jumps to the next log line; a plain continue
                            // would only advance the keyword loop, and the filtered line would
                            // still be appended.
                            continue whileLoop;
                        }
                    }
                    log.append(currentLine).append("\n");
                }
            }
            reader.close();
            process.destroy();
        } catch (IOException ignored) {
        }

        //clear
        try {
            // Clears the log buffer after reading, so the next capture starts from this point.
            // waitFor makes the clear finish before the constructor returns, and failures of
            // either the read or the clear are ignored, leaving whatever was captured.
            Process clear = Runtime.getRuntime().exec("logcat -c");
            clear.waitFor();
            clear.destroy();
        } catch (IOException | InterruptedException ignored) {
        }

        systemLog = log.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        feedbackInput = findViewById(R.id.editText);
        TextView infoLegal = findViewById(R.id.info_legal);
        FrameLayout selectImage = findViewById(R.id.selectImage);
        Button mSubmitIdea = findViewById(R.id.submitSuggestion);
        selectedImageView = findViewById(R.id.selectedImageView);
        selectContainer = findViewById(R.id.selectContainer);
        mSubmitIdea.setOnClickListener(this);
        selectImage.setOnClickListener(this);
        // Recipient address, used as the only EXTRA_EMAIL entry on submit; it is null if the
        // launcher passed none.
        email = getIntent().getStringExtra("email");
        withInfo = getIntent().getBooleanExtra("with_info",false);

        StringBuilder deviceInfo = new StringBuilder();
        deviceInfo.append("\n\n ==== SYSTEM-INFO ===\n\n");
        deviceInfo.append(StringUtils.newBuilder("\n Device: ").append(AppUtils.instance.getDeviceInfo(this, DeviceInfo.DEVICE_SYSTEM_VERSION)).toString());
        deviceInfo.append("\n SDK Version: " + AppUtils.instance.getDeviceInfo(this, DeviceInfo.DEVICE_VERSION));
        String versionName;
        try {
            // If the package lookup fails, the version is reported as a single space.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = " ";
        }
        deviceInfo.append(new StringBuilder().append("\n App Version: ").append(versionName).toString());
        deviceInfo.append("\n Language: " + AppUtils.instance.getDeviceInfo(this, DeviceInfo.DEVICE_LANGUAGE));
        deviceInfo.append("\n TimeZone: " + AppUtils.instance.getDeviceInfo(this, DeviceInfo.DEVICE_TIME_ZONE));
        deviceInfo.append("\n Total Memory: " + AppUtils.instance.getDeviceInfo(this, DeviceInfo.DEVICE_TOTAL_MEMORY));
        deviceInfo.append("\n Free Memory: " + AppUtils.instance.getDeviceInfo(this, DeviceInfo.DEVICE_FREE_MEMORY));
        deviceInfo.append("\n Device Type: " + AppUtils.instance.getDeviceInfo(this, DeviceInfo.DEVICE_TYPE));

        String networkInfo;
        // From API 30 the network type needs READ_PHONE_STATE. When it is not granted, the type
        // is not queried.
        if (Build.VERSION.SDK_INT >= 30
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            networkInfo = "Permission Denied";
        } else {
            int networkType = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
            // Only four network types get their own names; every other value, including an unknown
            // type, falls through to the generic label.
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    DebugLog.log("Type", "GPRS");
                    networkInfo = "Mobile Data GPRS";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    DebugLog.log("Type", "EDGE 2g");
                    networkInfo = "Mobile Data EDGE 2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    DebugLog.log("Type", "3g");
                    networkInfo = "Mobile Data 3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    DebugLog.log("Type", "4g");
                    networkInfo = "Mobile Data 4G";
                    break;
                default:
                    networkInfo = "Mobile Data";
                    break;
            }
        }
        deviceInfo.append(new StringBuilder().append("\n Data Type: ").append(networkInfo).toString());

        // The local builder shadows the field, hence the explicit this to store the finished
        // summary for submit.
        this.deviceInfo = deviceInfo.toString();

        //dev-info
        if(withInfo) {
            // The legal sentence is joined from five pieces. The two spans make the system-info
            // and log-data phrases clickable, and LinkMovementMethod is what lets the TextView
            // deliver those clicks.
            String text1 = getResources().getString(R.string.info_fedback_legal_start);
            SpannableString text2 = new SpannableString(getResources().getString(R.string.info_fedback_legal_system_info));
            text2.setSpan(new SystemInfoSpan(this), 0, text2.length(), 0);
            String text3 = getResources().getString(R.string.info_fedback_legal_and);
            SpannableString text4 = new SpannableString(getResources().getString(R.string.info_fedback_legal_log_data));
            text4.setSpan(new LogDataSpan(this), 0, text4.length(), 0);
            String text5 = getResources().getString(R.string.info_fedback_legal_will_be_sent);

            Spanned textToSet = (Spanned) TextUtils.concat(text1, text2, text3, text4, text5);
            infoLegal.setText(textToSet);
            infoLegal.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            infoLegal.setVisibility(View.GONE);
        }

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.feedback);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        AppUtils.initStatusBar(this);
    }

    /**
     * Writes content to fileName in the app's external cache, zips it beside itself as
     * fileName.zip and returns a FileProvider URI for the zip, using the package name plus
     * ".provider" as authority. The file is overwritten, not appended, so repeated submits don't
     * pile up text. If writing throws, the URI points at the unzipped file. A failing zip is
     * caught inside zipFiles, and the .zip path is still returned.
     */
    public final Uri createAttachmentUri(String content, String fileName) {
        File sdCardPath = this.getExternalCacheDir();
        File myFile = new File(sdCardPath, fileName);
        if (!myFile.exists()) {
            try {
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(myFile, false));
            bufferedWriter.write(content);
            bufferedWriter.close();

            //zip
            zipFiles(new String[]{myFile.getPath()}, myFile.getPath() + ".zip");
            myFile = new File(myFile.getPath() + ".zip");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return FileProvider.getUriForFile(this, getApplicationContext().getPackageName()
                + ".provider", myFile);
    }


    /**
     * Clears any earlier choice before launching, so a cancelled pick leaves no image attached.
     */
    public final void openImagePicker() {
        selectedImagePath = null;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent,
                getString(R.string.select_picture_title)), imageRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 321) {

            String[] array = {Manifest.permission.READ_EXTERNAL_STORAGE};
            if ((ContextCompat.checkSelfPermission(this, array[0]) == PackageManager.PERMISSION_GRANTED)) {
                openImagePicker();
            } else {
                showPermissionDialog("You need to allow access to SD card to select images.", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(FeedbackActivity.this);
                    }
                });
            }
        } else if (requestCode == imageRequestCode && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (data.getData() != null) {
                    Uri uri = data.getData();
                    String selectedPath = null;
                    // Document URIs are resolved by their provider authority, other content URIs
                    // through the data-column query, and file URIs give their path directly. Any
                    // unmatched case leaves selectedPath null.
                    if (DocumentsContract.isDocumentUri(this, uri)) {
                        // ExternalStorageProvider
                        if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                            final String docId = DocumentsContract.getDocumentId(uri);
                            // External storage ids have the form "volume:relative path", so
                            // split[0] is the volume.
                            final String[] split = docId.split(":");
                            final String type = split[0];

                            if ("primary".equalsIgnoreCase(type)) {
                                // A doc id "primary:Pictures/a.jpg" gives "<external storage
                                // root>/Pictures/a.jpg". Non-primary volumes leave the path null.
                                selectedPath = Environment.getExternalStorageDirectory() + "/" + split[1];
                            }

                        }

                        // Newer versions give Downloads ids "raw:<path>" or "msf:<id of a row in
                        // the media store's files>", not a number.
                        else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())
                                && !TextUtils.isDigitsOnly(DocumentsContract.getDocumentId(uri))) {
                            final String id = DocumentsContract.getDocumentId(uri);
                            if (id.startsWith("raw:")) {
                                // Strips the "raw:" prefix, leaving the path exactly as the
                                // provider gave it.
                                selectedPath = id.substring(4);
                            } else if (id.startsWith("msf:")) {
                                selectedPath = AppUtils.instance.getDataColumn(this, MediaStore.Files.getContentUri("external"),
                                        "_id=?", new String[]{id.substring(4)});
                            }
                        }

                        // DownloadsProvider
                        else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                            // Only purely numeric ids reach this branch, because the branch above
                            // takes the others; Long.valueOf appends that number to the public
                            // downloads URI.
                            final String id = DocumentsContract.getDocumentId(uri);
                            final Uri contentUri = ContentUris.withAppendedId(
                                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                            selectedPath = AppUtils.instance.getDataColumn(this, contentUri, null, null);


                        } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                            Uri contentUri = null;
                            final String docId = DocumentsContract.getDocumentId(uri);
                            final String[] split = docId.split(":");
                            // An id such as "image:42" selects the images table and queries _id =
                            // 42. A type other than image, video or audio leaves contentUri null.
                            final String type = split[0];

                            if ("image".equals(type)) {
                                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                            } else if ("video".equals(type)) {
                                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                            } else if ("audio".equals(type)) {
                                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            }

                            final String selection = "_id=?";
                            final String[] selectionArgs = new String[]{
                                    split[1]
                            };
                            selectedPath = AppUtils.instance.getDataColumn(this, contentUri, selection, selectionArgs);

                        }

                    } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                        selectedPath = AppUtils.instance.getDataColumn(this, uri, null, null);
                    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                        selectedPath = uri.getPath();

                    }

                    selectedImagePath = selectedPath;
                    // The target is the view's current laid-out size.
                    int targetW = selectedImageView.getWidth();
                    int targetH = selectedImageView.getHeight();

                    // Get the dimensions of the bitmap
                    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                    // pixels are allocated.
                    bmOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(selectedPath, bmOptions);
                    int photoW = bmOptions.outWidth;
                    int photoH = bmOptions.outHeight;

                    // Determine how much to scale down the image
                    int scaleFactor = 1;
                    if (photoW > targetW || photoH > targetH) {
                        int halfPhotoW = photoW / 2;
                        int halfPhotoH = photoH / 2;
                        while ((halfPhotoW / scaleFactor) >= targetW
                                && (halfPhotoH / scaleFactor) >= targetH) {
                            scaleFactor *= 2;
                        }
                    }

                    // Decode the image file into a Bitmap sized to fill the view
                    bmOptions.inSampleSize = scaleFactor;
                    bmOptions.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFile(selectedPath, bmOptions);
                    selectedImageView.setImageBitmap(bitmap);

                    // Hides the selection prompt once a preview is shown.
                    selectContainer.setVisibility(View.GONE);
                    Toast.makeText(this, getString(R.string.click_again), Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Writes each listed file into a new zip at zipFile, naming each entry by its last path
     * segment, so no directories are stored. Two inputs with the same file name would give
     * duplicate entry names, which ZipOutputStream rejects. Any exception is printed and
     * swallowed, so the caller gets no signal.
     */
    public void zipFiles(String[] files, String zipFile) {
        final int BUFFER_SIZE = 1024;
        try {
            BufferedInputStream origin;
            FileOutputStream dest = new FileOutputStream(zipFile);

            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER_SIZE];
            for (int i = 0; i < files.length; i++) {
                DebugLog.log("add:", files[i]);
                DebugLog.log("Compress", "Adding: " + files[i]);
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, BUFFER_SIZE);

                ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                // read returns -1 at end of file. The last chunk can be shorter than BUFFER_SIZE,
                // so only count bytes are written.
                while ((count = origin.read(data, 0, BUFFER_SIZE)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            // Closing the zip stream writes the central directory; without it the archive can't be
            // read.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submitSuggestion) {
            String mIdea = feedbackInput.getText().toString();

            // Text that is only whitespace counts as empty and shows an error on the field instead
            // of sending.
            if (mIdea.trim().length() > 0) {
                //share intent
                Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                // ACTION_SEND_MULTIPLE carries its attachments as a list in EXTRA_STREAM, which
                // may be empty.
                emailIntent.setType("text/plain");


                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_mail_subject,
                        getResources().getString(R.string.app_name)));
                emailIntent.putExtra(Intent.EXTRA_TEXT, mIdea);


                ArrayList<Uri> uris = new ArrayList<>();

                // Attachment order in the stream list is device summary, then log, then image.
                if(withInfo) {
                    //convert from paths to Android friendly Parcelable Uri's
                    uris.add(createAttachmentUri(deviceInfo, getString(R.string.file_name_device_info)));
                    uris.add(createAttachmentUri(systemLog, getString(R.string.file_name_device_log)));
                }

                if (selectedImagePath != null) {
                    Uri uri = FileProvider.getUriForFile(this, getApplicationContext().
                            getPackageName() + ".provider", new File(selectedImagePath));
                    uris.add(uri);
                }

                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // Lets the receiving app read the FileProvider URIs in the stream list.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                Intent chooser;

                // Finds the apps that handle mailto URIs, so the chooser offers email clients; the
                // address in this probe only serves the query.
                Stack<Intent> intentList = new Stack<>();
                Intent mailtoIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@mail.example", null));
                List<ResolveInfo> activitiesList =
                        getPackageManager().queryIntentActivities(mailtoIntent, 0);

                for (ResolveInfo activityInfo : activitiesList) {
                    // Here we reuse the content and subject of the intent
                    Intent intent = new Intent(emailIntent);
                    intent.setPackage(activityInfo.activityInfo.packageName);
                    intentList.add(intent);
                }
                // Then create the app chooser intent
                if (intentList.isEmpty()) {
                    // if no app supports mailto, then add a fallback
                    chooser = Intent.createChooser(emailIntent, getString(R.string.send_feedback_two));
                } else {
                    // remove(0) takes the first targeted intent as the chooser's main target, and
                    // the rest are offered through EXTRA_INITIAL_INTENTS; with one app that array
                    // is empty.
                    chooser = Intent.createChooser(intentList.remove(0), getString(R.string.send_feedback_two));
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[intentList.size()]));
                }
                this.startActivity(chooser);
                // The activity closes as soon as the chooser starts; the sending isn't awaited.
                finish();
            } else {
                feedbackInput.setError(getString(R.string.please_write));
            }
        } else if (v.getId() == R.id.selectImage) {
            // Runtime permissions exist from Marshmallow on; earlier versions grant them at
            // install, so the picker opens directly. Request 123 is answered in
            // onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
                            , 123);
                } else {
                    openImagePicker();
                }

            } else {
                openImagePicker();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        // Request 123 is the storage request from onClick. If granted, the picker opens. A denial
        // or an empty result, as from a cancelled request, shows the dialog that leads to
        // settings. Other codes go to the superclass.
        if (permsRequestCode == 123 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openImagePicker();
        } else if (permsRequestCode != 123) {
            super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        } else {
            showPermissionDialog("You need to allow access to SD card to select images.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openAppSettings(FeedbackActivity.this);
                }
            });
        }
    }

    /**
     * The positive button runs the given listener, and the negative one only dismisses the dialog.
     */
    public final void showPermissionDialog(String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok1, onClickListener)
                .setNegativeButton(R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Opens this app's details page in settings under request 321, so returning from it rechecks
     * the permission in onActivityResult.
     */
    public static void openAppSettings(FeedbackActivity activity) {
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(StringUtils.newBuilder("package:")
                .append(activity.getPackageName()).toString()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivityForResult(intent, 321);
    }
}

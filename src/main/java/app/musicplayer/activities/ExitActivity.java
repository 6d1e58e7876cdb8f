/*
 * Shows an exit screen with an ad image and, when a link is available, opens that link when the
 * image is tapped. The link and the image come from files in the app's "files" directory, each
 * named by AppUtils.md5 of a fixed URL. A bundled default image is used when the image file is
 * absent. The activity finishes as soon as it is paused.
 */
package app.musicplayer.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import sanatan.audios.musicplayer.R;

import unnamed.AppUtils;
import unnamed.EnableRunnable;
import unnamed.LanguageConfig;

public class ExitActivity extends Activity {
    /**
     * Null means no link, the string "EMPTY" means the cached link file held nothing, and anything
     * else is the link to open.
     */
    public String exitUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);

        // Cached url
        String appTitle = LanguageConfig.appTitle;
        File baseDir = AppUtils.getDirectory(getApplicationContext(), "files");
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        String url = "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/AudioApp%2FAds%2Fexit_onclickurl.txt?alt=media";
        String fileName = AppUtils.md5(url);
        File file = new File(baseDir, fileName);
        if (file.exists()) {
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                StringBuilder sb = new StringBuilder();
                String line;
                String ls = System.getProperty("line.separator");
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append(ls);
                }
                String content = sb.toString();
                // An empty file gives "" and is marked "EMPTY". Otherwise a separator follows
                // every line, so a file holding just "EMPTY" becomes "EMPTY" plus a separator,
                // goes to the else branch, and ends as "EMPTY" once that is removed.
                if (content == null || "".equalsIgnoreCase(content) || "EMPTY".equalsIgnoreCase(content)) {
                    content = "EMPTY";
                } else {
                    // Removes one character: the separator appended after the last line.
                    sb.deleteCharAt(sb.length() - 1); // delete last new line separator
                    content = sb.toString();
                }
                exitUrl = content;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            exitUrl = null;
        }
        ImageView exitimage = findViewById(R.id.exit_image);
        String url2 = "https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/AudioApp%2FAds%2Fexit_ad?alt=media";
        String fileName2 = AppUtils.md5(url2);
        File file2 = new File(baseDir, fileName2);

        // Integer.MIN_VALUE keeps the original height
        if (file2.exists()) {
            Uri uri = Uri.fromFile(file2);
            Glide.with(this).asBitmap().load(uri)
                    .skipMemoryCache(true)
                    .override(1000, Integer.MIN_VALUE)
                    .into(exitimage);
        } else {
            Integer defaultAd = R.drawable.exit_default_ad;
            Glide.with(this).asBitmap().load(defaultAd)
                    .skipMemoryCache(true)
                    .override(1000, Integer.MIN_VALUE)
                    .into(exitimage);
            // Without a cached image any cached link is dropped, so the default image gets no
            // click handler and no toast is shown.
            exitUrl = null;
        }
        final View.OnClickListener exitlisten = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the view and posts EnableRunnable to run after 1000 ms, so taps while
                // it is disabled start no further activities.
                v.setEnabled(false);
                v.postDelayed(new EnableRunnable(v), 1000);
                final String url = exitUrl;
                Intent exiturlintent = new Intent(Intent.ACTION_VIEW);
                exiturlintent.setData(Uri.parse(url));
                startActivity(exiturlintent);
            }
        };
        // A real link gets the click handler and the tap hint. The exact "EMPTY" marker only shows
        // the short exit text, and null shows nothing.
        if (null != exitUrl && !exitUrl.isEmpty() && !"EMPTY".equalsIgnoreCase(exitUrl)) {
            exitimage.setOnClickListener(exitlisten);
            Toast.makeText(this, R.string.exitImageClickText, Toast.LENGTH_LONG).show();
        } else if ("EMPTY".equals(exitUrl)) {
            Toast.makeText(this, R.string.exitText, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause keeps the exit screen from staying in the back stack once the user
        // leaves it or opens the link.
        finish();
    }
}

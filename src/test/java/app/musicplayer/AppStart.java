/*
 * Runs the app under Robolectric with native graphics, so View.draw paints real pixels. setup
 * creates, starts, resumes and shows MainActivity, and the main looper is pumped so posted work
 * lands. The visible texts are then printed, and the decor view, plus any dialog that is showing,
 * is drawn into one bitmap saved as PNG.
 */
package app.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.musicplayer.activities.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (not part of the test run): SongApp, then the launcher activity, with the stand-ins up.
 * Prints the texts of the first screen and writes target/first-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIns.start(SongApp.instance);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // About 2 s in all: idle runs the tasks queued on the main looper, and the sleep lets
        // background threads post their results.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        System.out.println("== First screen ==");
        draw(screen, canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // Centers the dialog on the screen: a 900-pixel-wide dialog on a 1080-pixel screen is
            // shifted 90 pixels right.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            draw(window, canvas);
        }
        // The path is relative to the working directory; a missing target directory makes
        // FileOutputStream throw.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Written target/first-screen.png ==");
    }

    static void draw(View root, Canvas canvas) {
        printTexts(root);
        root.draw(canvas);
    }

    static void printTexts(View view) {
        // A hidden view is skipped with its whole subtree, so the children of a GONE group are
        // never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}

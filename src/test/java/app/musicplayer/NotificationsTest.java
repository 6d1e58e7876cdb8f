/*
 * Robolectric tests for the notifications screen as the main menu opens it. Rows are written
 * through the main activity's database helper, each with a chosen age, and the screen is built
 * from the intent that the menu click started. Rows are then tapped to check which activity
 * starts, or which toast shows and what is removed. The helpers share the main looper: row idles
 * it so the RecyclerView has laid out before a view holder is looked up, and tap idles again after
 * the click so the started intent and any toast are recorded.
 */
package app.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.TextView;

import app.musicplayer.activities.MainActivity;
import app.musicplayer.activities.NotificationsActivity;
import app.musicplayer.activities.PlayerActivity;
import app.musicplayer.activities.WebViewActivity;
import app.musicplayer.models.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sanatan.audios.musicplayer.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000 = 86,400,000. The trailing L makes the product a
     * long, which matters once it is multiplied: 201 * DAY is 17,366,400,000, too large for an
     * int.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Writes one row whose created_at is now minus age, so age 0 is fresh and 201 * DAY lies 201
     * days back. url and audio_id are derived from id and osId so the assertions can tell rows
     * apart.
     */
    static void store(MainActivity main, long id, String osId, String type, long age) {
        Notification n = new Notification();
        n.id = id;
        n.os_id = osId;
        n.type = type;
        n.url = "https://example.com/" + id;
        n.audio_id = osId;
        n.created_at = System.currentTimeMillis() - age;
        main.dbHelper.insertNotification(n);
    }

    /** The screen as the main menu's notification item opens it. */
    static NotificationsActivity open(MainActivity main) {
        // clickMenuItem returns true only when the menu handled the item. The intent it started is
        // passed to buildActivity so the screen gets the same extras, and setup takes it through
        // create, start and resume.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_notification));
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
    }

    static android.view.View row(NotificationsActivity screen, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so pending
        // layout is run first.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static boolean bold(android.view.View row) {
        Typeface title = ((TextView) row.findViewById(R.id.notification_title)).getTypeface();
        // Unread rows show a bold title; a null typeface counts as not bold.
        return title != null && title.getStyle() == Typeface.BOLD;
    }

    /** Taps a row; what it started, if anything. */
    static Intent tap(NotificationsActivity screen, int position) {
        row(screen, position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void menuListsTheNewestTwentyAndATapOpensTheLink() throws Exception {
        MainActivity main = StandIns.startMain("en");
        // Twenty-four rows in all: 22 valid ones, one with a null os_id and one 201 days old. Only
        // os22 is marked read.
        for (int id = 1; id <= 22; id++) store(main, id, "os" + id, "url", 0);
        store(main, 100, null, "url", 0);
        store(main, 101, "expired", "url", 201 * DAY);
        main.dbHelper.markNotificationRead("os22");

        NotificationsActivity screen = open(main);
        // The count of 22 of 24 shows that the null os_id row and the 201-day-old row are not
        // counted. The adapter holds 20, newest first, from os22 down to os3.
        assertEquals(22, main.dbHelper.getNotificationCount());
        assertEquals(20, screen.adapter.getItemCount());
        assertEquals("os22", screen.notifications.get(0).os_id);
        assertEquals("os3", screen.notifications.get(19).os_id);
        // os22 was marked read, so its title is plain, while os21 is still unread and bold.
        assertFalse(bold(row(screen, 0)));
        assertTrue(bold(row(screen, 1)));

        // Row 1 is os21, which opens the web screen with its url and os_id extras.
        Intent web = tap(screen, 1);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://example.com/21", web.getStringExtra("url"));
        assertEquals("os21", web.getStringExtra("os_id"));
    }

    @Test
    public void tapOpensByTypeAndDropsInvalidOnes() throws Exception {
        MainActivity main = StandIns.startMain("en");
        // The 199-day-old custom row is kept, unlike the 201-day row in the other test. The three
        // fresh rows sort newest first: poll4, GUID9, GUID201.
        store(main, 1, "custom1", "custom", 199 * DAY);
        store(main, 2, "GUID201", "audio", 0);
        store(main, 3, "GUID9", "audio", 0);
        store(main, 4, "poll4", "poll", 0);
        NotificationsActivity screen = open(main);

        // Taps on row 0 twice. poll4 and GUID9 each give the invalid toast, start nothing and are
        // deleted from both the table and the list, leaving 3 and then 2.
        for (int left = 3; left >= 2; left--) {
            ShadowToast.reset();
            assertNull(tap(screen, 0));
            assertEquals(main.getString(R.string.invalid_notification), ShadowToast.getTextOfLatestToast());
            assertEquals(left, main.dbHelper.getNotificationCount());
            assertEquals(left, screen.adapter.getItemCount());
        }
        // With two rows left, GUID201 is at row 0 and opens the player, and custom1 is at row 1
        // and opens the web screen with its os_id but no url extra.
        Intent player = tap(screen, 0);
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("GUID201", player.getStringExtra("guid"));
        Intent web = tap(screen, 1);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("custom1", web.getStringExtra("os_id"));
        assertNull(web.getStringExtra("url"));
    }
}

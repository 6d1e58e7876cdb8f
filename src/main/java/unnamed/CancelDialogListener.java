/*
 * Cancels the dialog when any of its buttons is clicked; the PlayerActivity passed in is not kept.
 */
package unnamed;

import android.content.DialogInterface;

import app.musicplayer.activities.PlayerActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {


    public CancelDialogListener(final PlayerActivity context) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

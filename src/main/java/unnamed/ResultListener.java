package unnamed;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Logs the messaging token that SongApp asks for at start, or why there is none.
 */
public class ResultListener implements OnCompleteListener<String> {

    @Override
    public void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            DebugLog.log("DLOG", "Messaging token: " + task.getResult());
        } else {
            DebugLog.error("DLOG", "Messaging token failed: " + task.getException());
        }
    }
}

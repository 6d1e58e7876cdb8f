/*
 * Wraps android.util.Log so every message goes out under one fixed tag, with a level check before
 * each write. INFO and higher always pass the check, while DEBUG and VERBOSE pass only when the
 * platform has that tag enabled for the level.
 */
package unnamed;

import android.util.Log;

public class CrashlyticsLogger {

  public static final CrashlyticsLogger DEFAULT = new CrashlyticsLogger("FirebaseCrashlytics");

  // The tag argument is ignored; every message is logged under "FirebaseCrashlytics".
  public CrashlyticsLogger(String tag) {}

  public final boolean isLoggable(int priority) {
    // Priority 4 is Log.INFO, so INFO, WARN and ERROR return true at once; DEBUG (3) or VERBOSE
    // (2) depend on Log.isLoggable.
    return 4 <= priority || Log.isLoggable("FirebaseCrashlytics", priority);
  }

  public void logDebug(String msg) {
    if (isLoggable(Log.DEBUG)) {
      Log.d("FirebaseCrashlytics", msg, null);
    }
  }

  public void logVerbose(String msg) {
    if (isLoggable(Log.VERBOSE)) {
      Log.v("FirebaseCrashlytics", msg, null);
    }
  }

  public void logWarning(String msg) {
    if (isLoggable(Log.WARN)) {
      Log.w("FirebaseCrashlytics", msg, null);
    }
  }

  public void logWarningWithThrowable(String msg, Throwable throwable) {
    if (isLoggable(Log.WARN)) {
      Log.w("FirebaseCrashlytics", msg, throwable);
    }
  }

  public void logError(String msg) {
    if (isLoggable(Log.ERROR)) {
      Log.e("FirebaseCrashlytics", msg, null);
    }
  }

  public void logErrorWithThrowable(String msg, Throwable throwable) {
    if (isLoggable(Log.ERROR)) {
      Log.e("FirebaseCrashlytics", msg, throwable);
    }
  }
}

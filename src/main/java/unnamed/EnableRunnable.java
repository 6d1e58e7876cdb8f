/*
 * Holds a view and sets it enabled when run, so enabling can be scheduled as a task.
 */
package unnamed;

import android.view.View;

/**
 * Enables the view when run.
 */
public class EnableRunnable implements Runnable {
  public final View view;

  public EnableRunnable(View view) {
    this.view = view;
  }

  @Override
  public void run() {
    view.setEnabled(true);
  }
}

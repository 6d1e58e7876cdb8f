package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SnapScroller extends BaseSmoothScroller {
        public final SnapAligner snapHelper;

       public SnapScroller(SnapAligner snapHelper, Context context) {
            super(context);
            this.snapHelper = snapHelper;
        }

        @Override
        public void onTargetFound(View targetView, RecyclerView.w view,
                                     RecyclerView.v.a offsetPx) {
            // The helper must be a RecyclerSnapAligner, since its recycler view supplies the
            // layout manager.
            final int[] snapDistances = snapHelper.calculateScrollDistance(
                    ((RecyclerSnapAligner) snapHelper).recyclerView.getLayoutManager(), targetView);
            final int dx = snapDistances[0];
            final int dy = snapDistances[1];
            // Deceleration time derived from the plain scrolling time
            final int time = (int) Math.ceil(
                    calculateTimeForScrolling(Math.max(Math.abs(dx), Math.abs(dy))) / 0.3356);
            // Example: a capped 100 becomes ceil(100 / 0.3356) = 298. The action is updated only
            // when the time is positive.
            if (time > 0) {
                offsetPx.b(dx, dy, time, decelerateInterpolator);
            }
        }

        @Override
        public float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
            // At 400 dpi this gives 100 / 400 = 0.25 per pixel.
            return 100f / displayMetrics.densityDpi;
        }

        /**
         * Caps every scroll at 100, however far the snap travels.
         */
        @Override
        public int calculateTimeForScrolling(int dx) {
            // Calculate the time needed to scroll `dx` pixels
            return Math.min(100, super.calculateTimeForScrolling(dx));
        }
    }

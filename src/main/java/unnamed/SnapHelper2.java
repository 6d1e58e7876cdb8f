/*
 * Abstract fling listener that snaps a RecyclerView to a subclass-chosen view. After attachment,
 * its scroll listener waits for scrolling to stop after real movement, then
 * snapToTargetExistingView asks findSnapView for a target and calculateScrollDistance for the
 * offset and smooth-scrolls by it. onFling is left to subclasses.
 */
package unnamed;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SnapHelper2
extends RecyclerView.OnFlingListener {
    public RecyclerView recyclerView;
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener(){
        // Set on any nonzero scroll, so an idle state with no movement does not trigger a snap.
        public boolean scrolled = false;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int n) {
            // State 0 is SCROLL_STATE_IDLE. The flag is cleared before snapping, so the snap's own
            // scroll sets it again and re-snaps once it settles.
            if (n == 0 && this.scrolled) {
                this.scrolled = false;
                SnapHelper2.this.snapToTargetExistingView();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int n, int n2) {
            if (n != 0 || n2 != 0) {
                this.scrolled = true;
            }
        }
    };

    public abstract View findSnapView(RecyclerView.LayoutManager layoutManager);

    public abstract int[] calculateScrollDistance(RecyclerView.LayoutManager layoutManager, View targetView);

    /**
     * Re-attaching the same view does nothing. Otherwise the old view loses both listeners, and a
     * new view that already has a fling listener throws.
     */
    public void attachToRecyclerView(RecyclerView recyclerView) {
        RecyclerView previous = this.recyclerView;
        if (previous == recyclerView) {
            return;
        }
        if (previous != null) {
            previous.removeOnScrollListener(this.scrollListener);
            this.recyclerView.setOnFlingListener(null);
        }
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            if (recyclerView.getOnFlingListener() != null) {
                throw new IllegalStateException("An instance of OnFlingListener already set.");
            }
            this.recyclerView.addOnScrollListener(this.scrollListener);
            this.recyclerView.setOnFlingListener(this);
            Scroller scroller = new Scroller(this.recyclerView.getContext(), new DecelerateInterpolator());
            // Snaps right away so the view starts aligned.
            this.snapToTargetExistingView();
        }
    }

    public void snapToTargetExistingView() {
        if (this.recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View view = this.findSnapView(layoutManager);
        if (view == null) {
            return;
        }
        // The array is {dx, dy}, and a zero pair skips scrolling.
        int[] nArray = this.calculateScrollDistance(layoutManager, view);
        if (nArray[0] != 0 || nArray[1] != 0) {
            // Integer.MIN_VALUE is RecyclerView's undefined duration, so it computes the duration,
            // and a null interpolator uses its default.
            this.recyclerView.smoothScrollBy(nArray[0], nArray[1], null, Integer.MIN_VALUE);
        }
    }
}

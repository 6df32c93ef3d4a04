package scroll;

import android.view.View;
import android.widget.AbsListView;

/**
 * Stand-in for the bundled UI library's auto-scroll helper: its state is fields.
 */
public class ScrollAnimator {
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;
    public boolean shouldAnimate;
    public ScrollState scroller = new ScrollState();
    public View targetView;
    public AbsListView listView;

    public boolean shouldAnimate() {
        return shouldAnimate;
    }
}

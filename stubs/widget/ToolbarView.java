package widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the bundled UI library's toolbar view: counts its drawable-state changes.
 */
public class ToolbarView extends View {
    public Object pendingRefresh;
    public int stateChanges;

    public ToolbarView(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        stateChanges++;
    }
}

package widget;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the bundled UI library's autofill view.
 */
public class AutofillTarget extends View {
    public AutofillTarget(Context context) {
        super(context);
    }
}

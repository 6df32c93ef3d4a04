package fragment;

import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Stand-in for the bundled UI library's dialog fragment.
 */
public class DialogFragmentHost {
    public DialogInterface.OnDismissListener dismissListener;
    public Dialog dialog;
}

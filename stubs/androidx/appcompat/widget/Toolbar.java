package androidx.appcompat.widget;

/**
 * Stand-in for the support library's toolbar: only its menu view.
 */
public class Toolbar {
    public ActionMenuView mMenuView;
}

package widget;

/**
 * Stand-in for the bundled UI library's menu presenter: counts the overflow menus it showed.
 */
public class MenuPresenter {
    public int overflowShown;

    public boolean showOverflowMenu() {
        overflowShown++;
        return true;
    }
}

package viewstate;

/**
 * Stand-in for the bundled UI library's view state: counts its refreshes.
 */
public class ViewState {
    public Object listener;
    public boolean isAttached;
    public boolean isMeasured;
    public boolean isVisible;
    public int refreshes;

    public void refresh() {
        refreshes++;
    }
}

package popup;

/**
 * Stand-in for the bundled UI library's popup: keeps the reason it was dismissed with.
 */
public class PopupMenuListener {
    public Integer dismissedWith;

    public void dismiss(int reason) {
        dismissedWith = reason;
    }
}

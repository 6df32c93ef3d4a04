package fragment;

/**
 * Stand-in for the bundled UI library's fragment manager: counts its pending-action runs.
 */
public class DialogController {
    public int executions;

    public boolean executePendingActions(boolean force) {
        executions++;
        return true;
    }
}

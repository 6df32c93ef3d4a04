package command;

public final class CommandCodes {
    /** The switch index of a command mode (1-4). */
    public static int indexOf(int mode) {
        // No range check: mode 1 gives 0, mode 4 gives 3, mode 0 gives -1.
        return mode - 1;
    }
}

package media;

/**
 * Stand-in for the bundled media library's callback: counts its calls and throws the failure set
 * on it.
 */
public class AudioCallback {
    public int calls;
    public RuntimeException failure;

    public void invoke() {
        calls++;
        if (failure != null) {
            throw failure;
        }
    }
}

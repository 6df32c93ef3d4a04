package util;

import java.util.Objects;

/**
 * Stand-in for the bundled libraries' precondition helper.
 */
public final class StreamUtil {
    public static <T> T checkNotNull(T value) {
        return Objects.requireNonNull(value);
    }
}

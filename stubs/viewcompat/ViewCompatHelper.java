package viewcompat;

import java.util.WeakHashMap;

/**
 * Stand-in for the bundled UI library's view compatibility helper.
 */
public final class ViewCompatHelper {
    public static final WeakHashMap<Object, Object> animatorMap = new WeakHashMap<>();
}

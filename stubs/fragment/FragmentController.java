package fragment;

/**
 * Stand-in for the bundled UI library's fragment: counts the calls that ensure its animation info.
 */
public class FragmentController {
    public Object animationInfo;
    public int ensured;

    public Object ensureAnimationInfo() {
        ensured++;
        if (animationInfo == null) {
            animationInfo = new Object();
        }
        return animationInfo;
    }
}

package scroll;

/**
 * Stand-in for the bundled UI library's scroll ramp: the ramp's value is a field.
 */
public class ScrollState {
    public long startTime;
    public long stopTime;
    public long deltaTime;
    public float stopValue;
    public long rampDownDuration;
    public float targetVelocityY;
    public float value;

    public float valueAt(long currentTime) {
        return value;
    }
}

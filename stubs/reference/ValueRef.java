package reference;

/**
 * Stand-in for the bundled libraries' value reference (a type only).
 */
public class ValueRef {
}

package core;

/**
 * The base of the layout states. States are told apart by identity, so there is no equals.
 */
public abstract class LayoutState {
    public final int value;

    /**
     * The value is fixed at construction; subclasses pass it and cannot change it.
     */
    protected LayoutState(int value) {
        this.value = value;
    }
}

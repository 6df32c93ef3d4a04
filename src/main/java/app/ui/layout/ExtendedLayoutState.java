/*
 * Defines five shared ExtendedLayoutState constants built with 16 through SizedLayoutBase, and the
 * public constructor allows more instances with any value.
 */
package app.ui.layout;

public final class ExtendedLayoutState extends SizedLayoutBase {
	/**
	 * Each constant is a separate object despite equal arguments, so `==` tells them apart.
	 */
	public static final ExtendedLayoutState DEFAULT_STATE = new ExtendedLayoutState(16);

	public static final ExtendedLayoutState FIRST_STATE = new ExtendedLayoutState(16);

	public static final ExtendedLayoutState SECOND_STATE = new ExtendedLayoutState(16);

	public static final ExtendedLayoutState THIRD_STATE = new ExtendedLayoutState(16);

	public static final ExtendedLayoutState FOURTH_STATE = new ExtendedLayoutState(16);

	public ExtendedLayoutState(int input) {
		super(input);
	}
}

/*
 * Holds two shared SimpleLayoutState constants, both built with 16, extending LayoutState directly
 * without an intermediate base.
 */
package app.ui.layout;

import core.LayoutState;

public final class SimpleLayoutState extends LayoutState {
	public static final SimpleLayoutState ZERO_STATE = new SimpleLayoutState(16);

	public static final SimpleLayoutState ONE_STATE = new SimpleLayoutState(16);

	public SimpleLayoutState(int input) {
		super(input);
	}
}

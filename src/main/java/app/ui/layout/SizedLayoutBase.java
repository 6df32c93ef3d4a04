package app.ui.layout;

import core.LayoutState;

/**
 * Abstract LayoutState subtype whose constructor passes its single int straight to LayoutState.
 */
public abstract class SizedLayoutBase extends LayoutState {
	public SizedLayoutBase(int operand) {
		super(operand);
	}
}

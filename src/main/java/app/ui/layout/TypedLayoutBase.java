package app.ui.layout;

import core.LayoutState;

/**
 * Abstract LayoutState subtype whose constructor passes its single int straight to LayoutState.
 */
public abstract class TypedLayoutBase extends LayoutState {
	public TypedLayoutBase(int operand) {
		super(operand);
	}
}

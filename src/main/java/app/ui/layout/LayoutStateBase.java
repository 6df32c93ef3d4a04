/*
 * Fixes the LayoutState argument at 0, so subclasses need no constructor argument.
 */
package app.ui.layout;

import core.LayoutState;

public abstract class LayoutStateBase extends LayoutState {
	protected LayoutStateBase() {
		super(0);
	}
}

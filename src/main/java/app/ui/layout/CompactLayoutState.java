/*
 * Defines four shared CompactLayoutState constants, each a separate object built with 16, which
 * the constructor passes through TypedLayoutBase to LayoutState.
 */
package app.ui.layout;

public final class CompactLayoutState extends TypedLayoutBase {
	public static final CompactLayoutState ALPHA_STATE = new CompactLayoutState(16);

	public static final CompactLayoutState BETA_STATE = new CompactLayoutState(16);

	public static final CompactLayoutState GAMMA_STATE = new CompactLayoutState(16);

	public static final CompactLayoutState DELTA_STATE = new CompactLayoutState(16);

	public CompactLayoutState(int input) {
		super(input);
	}
}

package app.ui.layout;

import core.LayoutState;

import java.util.List;

/**
 * Describes a nested layout source that exposes a title, items, a count, child sources by index,
 * and its underlying LayoutState.
 */
public interface LayoutStateSource {
	int indexOf(String title);

	String getLabel(int ordinal);

	String getTitle();

	List getChildren(int start);

	LayoutStateSource getChild(int source);

	LayoutState getBase();

	List getItems();

	int getCount();

	boolean isExpanded(int start);

	boolean isEnabled();

	boolean isVisible();
}

package androidx.appcompat.widget;

import widget.MenuPresenter;

/**
 * Stand-in for the support library's action menu view: only its presenter.
 */
public class ActionMenuView {
    public MenuPresenter mPresenter;
}

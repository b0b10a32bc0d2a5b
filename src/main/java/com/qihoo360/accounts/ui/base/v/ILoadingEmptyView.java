package com.qihoo360.accounts.ui.base.v;

/**
 * A page with nothing to show while its presenter works out where to go.
 */
public interface ILoadingEmptyView {
}

// Stand-in for the host app's MVP presenter base: the marker its presenters extend.
package com.yy.mobile.ui.common.mvp;

public interface IBasePresenter {
}

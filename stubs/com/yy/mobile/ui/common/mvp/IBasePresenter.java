package com.yy.mobile.ui.common.mvp;

public interface IBasePresenter {
}

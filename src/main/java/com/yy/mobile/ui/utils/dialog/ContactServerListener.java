/*
 * Callback the dialogs call, after dismissing themselves, when their contact_server view is
 * tapped.
 */
package com.yy.mobile.ui.utils.dialog;

/**
 * 联系客服的监听
 */
public interface ContactServerListener {
    void onContactServer();
}

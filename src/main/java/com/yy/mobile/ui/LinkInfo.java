/*
 * Plain holder for a dialog's title, message and confirm-button text, all public and mutable.
 */
package com.yy.mobile.ui;

public class LinkInfo {
    public String title;
    public String message;
    public String confirmText;

    public LinkInfo(String title, String message, String confirmText) {
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
    }
}

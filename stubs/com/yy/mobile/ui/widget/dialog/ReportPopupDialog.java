package com.yy.mobile.ui.widget.dialog;

public class ReportPopupDialog {
}

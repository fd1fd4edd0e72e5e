package com.yy.mobile.ui.widget.emoticons;

public class EmoticonPanel {
}

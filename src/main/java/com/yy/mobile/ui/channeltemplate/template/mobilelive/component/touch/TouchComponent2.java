package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch;

/**
 * A touch component whose listeners are kept in a plain ListenerList.
 */
public interface TouchComponent2<T> extends TouchComponent<T, ListenerList<T>> {
}

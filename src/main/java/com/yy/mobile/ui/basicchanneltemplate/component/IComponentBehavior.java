package com.yy.mobile.ui.basicchanneltemplate.component;

/**
 * Marks an interface that a component offers to the rest of its template; the template finds the
 * component by it.
 */
public interface IComponentBehavior {
}

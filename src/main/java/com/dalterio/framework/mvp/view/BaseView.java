/*
 * View contract through which a presenter of type T is injected.
 */
package com.dalterio.framework.mvp.view;

public interface BaseView<T> {
    void setPresenter(T presenter);
}

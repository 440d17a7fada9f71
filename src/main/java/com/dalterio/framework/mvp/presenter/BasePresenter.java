/*
 * Presenter lifecycle contract; start and stop default to calling onCreate and onDestroy.
 */
package com.dalterio.framework.mvp.presenter;

public interface BasePresenter {
    void onCreate();

    void onDestroy();

    default void start() {
        onCreate();
    }

    default void stop() {
        onDestroy();
    }
}

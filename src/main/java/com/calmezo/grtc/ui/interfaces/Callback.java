package com.calmezo.grtc.ui.interfaces;

/**
 * Delivers a server result, or the error text when the request failed.
 */
public interface Callback<T> {
    void call(T obj);

    void error(String error);
}

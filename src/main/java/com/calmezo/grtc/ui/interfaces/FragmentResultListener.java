package com.calmezo.grtc.ui.interfaces;

/**
 * Attached to a screen before it is pushed, for whoever is to hear its result.
 */
public interface FragmentResultListener {
}

/*
 * Single-method callback that reports an enabled or disabled state as a boolean.
 */
package com.android.alog;

public interface StateListener {
    public void onStateChanged(boolean enabled);
}

// Stand-in for the Treasure Data Android SDK (not served on Maven Central): the result callback.
package com.treasuredata.android;

public interface TDCallback {
    void onSuccess();

    void onError(String errorCode, Exception e);
}

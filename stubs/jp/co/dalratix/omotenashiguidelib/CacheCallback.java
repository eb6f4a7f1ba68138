// Stand-in for the guide SDK's missing image cache callback.
package jp.co.dalratix.omotenashiguidelib;

public interface CacheCallback {
    void onComplete(boolean success);
}

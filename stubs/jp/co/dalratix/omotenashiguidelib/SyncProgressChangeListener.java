// Stand-in for the guide SDK's missing sync progress callback.
package jp.co.dalratix.omotenashiguidelib;

public interface SyncProgressChangeListener {
    void onChangeProgress(int totalCount, int currentCount);
}

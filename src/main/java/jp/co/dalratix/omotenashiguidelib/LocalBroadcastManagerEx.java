/*
 * Wraps an androidx LocalBroadcastManager so that sends can be refused by size. Each sendBroadcast
 * overload compares a byte count with 950,000,000 and forwards the Intent only when the count is
 * within that limit; otherwise it returns false without sending. Receiver registration and
 * unregistration pass straight through to the wrapped manager.
 */
package jp.co.dalratix.omotenashiguidelib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import jp.co.dalratix.omotenashiguidelib.contents.IContent;

/**
 * LocalBroadcastManager のラッパークラスです。<br>
 * サイズ制限を行い、これを超える場合は送信しません。
 */
public class LocalBroadcastManagerEx {
    private final LocalBroadcastManager broadcastManager;

    public LocalBroadcastManagerEx(LocalBroadcastManager manager) {
        broadcastManager = manager;
    }

    /**
     * Each call builds a new wrapper; the shared manager itself comes from
     * LocalBroadcastManager.getInstance.
     */
    public static LocalBroadcastManagerEx getInstance(Context context) {
        return new LocalBroadcastManagerEx(LocalBroadcastManager.getInstance(context));
    }

    public void registerReceiver(@NonNull BroadcastReceiver receiver,
                                 @NonNull IntentFilter filter) {

        broadcastManager.registerReceiver(receiver, filter);
    }

    public boolean sendBroadcast(@NonNull Intent intent, long sizeInBytes) {
        // The && short-circuits, so an oversized count returns false and sends nothing; a count of
        // exactly 950,000,000 is still sent.
        return sizeInBytes <= 950_000_000 && broadcastManager.sendBroadcast(intent);
    }

    public boolean sendBroadcast(Intent intent, @Nullable IContent content) {
        // With no content there is no size to check, so the intent is forwarded unconditionally.
        if (content == null) {
            return broadcastManager.sendBroadcast(intent);
        }

        // The content's JSON byte size is the measure here, not the size of the Intent itself.
        return content.getJsonByteSize() <= 950_000_000 && broadcastManager.sendBroadcast(intent);
    }

    public void unregisterReceiver(@NonNull BroadcastReceiver receiver) {
        broadcastManager.unregisterReceiver(receiver);
    }
}

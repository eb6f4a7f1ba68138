/*
 * Serves media-browser client requests by forwarding search, item and children lookups to
 * AudioService.browserCallbacks when it is set, and answering with an empty list, a null item or a
 * fixed root id when it is not. Children requests take the longest path. loadChildren may first
 * hand off to DelayedLoadRunnable while the AudioService lookup returns null, then tries the
 * registered callbacks, then Diagnostics.resolveCallbacks. As a last step it polls on the main
 * looper before falling back to cached children from BrowserGateway.
 */
package com.rentedor.audioservice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import app.session.PlaybackListener;

public class BrowseCallback implements ServiceBridge.ClientApi {
  public final Context context;

  public BrowseCallback(Context context) {
    this.context = context;
  }

  @Override
  public void search(String query, Bundle extras) {
    // Results go to the listener from Log2.noopListener(), not to one the caller supplies.
    getSearchResult(query, extras, Log2.noopListener());
  }

  @Override
  public void getSearchResult(String query, Bundle extras, PlaybackListener listener) {
    // The static field is read once into a local, so the null check and the call see the same
    // object.
    AudioService.MediaBrowserCallbacks callbacks = AudioService.browserCallbacks;
    if (callbacks != null) {
      callbacks.search(query, extras, Log2.wrapCallback(listener));
    } else {
      // Without callbacks the listener still gets an empty queue, so the client is not left
      // waiting.
      listener.onQueueChanged(Collections.emptyList());
    }
  }

  @Override
  public Bundle getRootExtras() {
    return new AudioService.NotificationConfig(context).toBundle();
  }

  @Override
  public void onSubscribe(String parentId, Bundle options) {}

  @Override
  public void getItem(String mediaId, PlaybackListener listener) {
    AudioService.MediaBrowserCallbacks callbacks = AudioService.browserCallbacks;
    if (callbacks != null) {
      callbacks.loadItem(mediaId, Log2.wrapCallback(listener));
    } else {
      listener.onMediaItemChanged(null);
    }
  }

  @Override
  public String getRootId(String clientPackageName, Bundle clientExtras) {
    // Clients that pass the platform's recent-media hint as true get the "recent" root; null
    // extras or a false flag give "root".
    if (clientExtras != null
        && clientExtras.getBoolean("android.service.media.extra.RECENT")) {
      return "recent";
    }
    return "root";
  }

  @Override
  public void getChildren(String parentMediaId, PlaybackListener listener, Bundle options) {
    loadChildren(parentMediaId, listener, options, true);
  }

  public final void loadChildren(
      String parentMediaId, PlaybackListener listener, Bundle options, boolean allowDeferred) {
    AudioService.MediaBrowserCallbacks callbacks = AudioService.browserCallbacks;
    // While the service lookup fails and deferral is allowed, the request goes to
    // deferLoadChildren and this call returns. DelayedLoadRunnable re-enters with allowDeferred
    // false, so a request is deferred at most once.
    boolean serviceMissing = Log2.ServiceLookup.find(Log2.serviceKey()) == null;
    if (serviceMissing) {
      Log2.logEvent(context, "Media3Host.onLoadChildren parentMediaId=" + parentMediaId);
      if (allowDeferred && deferLoadChildren(parentMediaId, listener, options)) {
        return;
      }
    }
    if (callbacks != null) {
      callbacks.loadChildren(parentMediaId, Log2.wrapCallback(listener), options);
      return;
    }

    AudioService.MediaBrowserCallbacks resolvedCallbacks =
        Log2.Diagnostics.resolveCallbacks(
            Log2.diagnosticKey(), "Media3Host.onLoadChildren parentMediaId=" + parentMediaId);
    if (resolvedCallbacks != null) {
      resolvedCallbacks.loadChildren(parentMediaId, Log2.wrapCallback(listener), options);
      return;
    }

    Objects.toString(options);
    Log2.traceBrowse(context);

    Handler handler = new Handler(Looper.getMainLooper());
    // A one-element array lets the anonymous Runnable count its own reposts. The first run is
    // posted at once, and each miss adds one and reposts after 200 ms. The fallback therefore runs
    // when the count reaches 50, about 10 seconds later.
    final int[] attempts = {0};
    handler.post(new Runnable() {
      @Override
      public void run() {
        AudioService.MediaBrowserCallbacks retryCallbacks = AudioService.browserCallbacks;
        if (retryCallbacks != null) {
          retryCallbacks.loadChildren(parentMediaId, Log2.wrapCallback(listener), options);
          return;
        }
        if (attempts[0] >= 50) {
          Log2.pendingWarmUp().get();
          Log2.Diagnostics.warmUp(Log2.diagnosticKey());
          Log2.Sync.pass(Log2.readyKey());
          AudioService audioService = Log2.ServiceLookup.find(Log2.serviceKey());
          // Fallback order is the service's children, then the static cache when those are null or
          // empty; an empty result ends with onStop instead of an empty queue.
          List<MediaItemMessage> children = null;
          if (audioService != null) {
            children = audioService.getChildren(parentMediaId);
          }
          if (children == null || children.isEmpty()) {
            children = BrowserGateway.getCachedStatic(parentMediaId);
          }
          if (children != null && !children.isEmpty()) {
            listener.onQueueChanged(children);
          } else {
            listener.onStop();
          }
          return;
        }
        attempts[0]++;
        handler.postDelayed(this, 200);
      }
    });
  }

  public static void loadChildrenNow(
      BrowseCallback browseCallback,
      String parentMediaId,
      PlaybackListener listener,
      Bundle options,
      boolean allowDeferred) {
    browseCallback.loadChildren(parentMediaId, listener, options, allowDeferred);
  }

  /**
   * Returns false when the service is already found, so the caller continues inline; otherwise
   * schedules a DelayedLoadRunnable on the main looper and returns true.
   */
  public final boolean deferLoadChildren(
      String parentMediaId, PlaybackListener listener, Bundle options) {
    AudioService service = Log2.ServiceLookup.find(Log2.serviceKey());
    if (service != null) {
      return false;
    }

    Handler handler = new Handler(Looper.getMainLooper());
    int[] attempts = new int[] {0};
    handler.post(
        new DelayedLoadRunnable(this, parentMediaId, listener, options, attempts, handler));
    return true;
  }
}

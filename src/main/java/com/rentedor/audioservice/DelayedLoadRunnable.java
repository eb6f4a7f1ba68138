/*
 * Polls every 50 ms on the shared handler until the AudioService lookup succeeds, then resumes
 * BrowseCallback.loadChildren with deferral turned off. The shared attempts array caps the wait:
 * after 20 reposts, about one second, it resumes anyway. Loading then continues down the callback
 * and fallback path even with no service.
 */
package com.rentedor.audioservice;

import android.os.Bundle;
import android.os.Handler;

import app.session.PlaybackListener;

public class DelayedLoadRunnable implements Runnable {

  public final BrowseCallback browseCallback;
  public final String parentMediaId;
  public final PlaybackListener listener;
  public final Bundle options;
  public final int[] attempts;
  public final Handler handler;

  public DelayedLoadRunnable(
      BrowseCallback browseCallback,
      String parentMediaId,
      PlaybackListener listener,
      Bundle options,
      int[] attempts,
      Handler handler) {
    this.browseCallback = browseCallback;
    this.parentMediaId = parentMediaId;
    this.listener = listener;
    this.options = options;
    this.attempts = attempts;
    this.handler = handler;
  }

  @Override
  public void run() {
    AudioService service = Log2.ServiceLookup.find(Log2.serviceKey());
    if (service != null) {
      // allowDeferred false keeps loadChildren from scheduling another deferral.
      BrowseCallback.loadChildrenNow(browseCallback, parentMediaId, listener, options, false);
      return;
    }

    if (attempts[0] >= 20) {
      BrowseCallback.loadChildrenNow(browseCallback, parentMediaId, listener, options, false);
      return;
    }

    attempts[0]++;
    handler.postDelayed(this, 50);
  }
}

/*
 * Hooks a library service host: supplies the SessionCallbackFactory that builds session handlers,
 * and reacts when the host stops or disconnects.
 */
package com.rentedor.audioservice;

import android.content.Context;

import app.session.NotificationFactory;

public class SessionHostProvider implements Media3LibraryServiceHost.SessionHook {
  public final Context context;
  public final ServiceBridge.ClientApi sessionConfig;

  public SessionHostProvider(Context context, ServiceBridge.ClientApi sessionConfig) {
    this.context = context;
    this.sessionConfig = sessionConfig;
  }

  @Override
  public Media3LibraryServiceHost.SessionCreator createSessionCreator(Media3LibraryServiceHost host) {
    return new SessionCallbackFactory(this, host);
  }

  @Override
  public void onHostStopped(Media3LibraryServiceHost host) {
    // On stop, the host gets a listener from NotificationFactory built with the application
    // context.
    host.setListener(NotificationFactory.createNotification(host.getApplicationContext()));
  }

  @Override
  public void onHostDisconnected(Media3LibraryServiceHost host) {
    // Disconnection clears the controller held for this provider's sessionConfig.
    MediaControllerHolder.clearController(sessionConfig);
  }
}

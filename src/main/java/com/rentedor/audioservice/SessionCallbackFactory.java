/*
 * Creates a new SessionCallback on each createHandler call, passing itself so the handler reaches
 * the provider's context and config and the host stored here rather than the argument.
 */
package com.rentedor.audioservice;

public class SessionCallbackFactory implements Media3LibraryServiceHost.SessionCreator {
  public final SessionHostProvider provider;
  public final Media3LibraryServiceHost host;

  public SessionCallbackFactory(SessionHostProvider provider, Media3LibraryServiceHost host) {
    this.provider = provider;
    this.host = host;
  }

  @Override
  public Media3LibraryServiceHost.SessionHandler createHandler(Media3LibraryServiceHost host) {
    return new SessionCallback(this);
  }
}

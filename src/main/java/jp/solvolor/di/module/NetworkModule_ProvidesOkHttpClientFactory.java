/*
 * Supplies the OkHttpClient, the middle link between the interceptor and Retrofit: get() takes an
 * interceptor from loggingInterceptorProvider and the module builds a client with it added as an
 * application interceptor. The static proxy checks the result for null, and the static create and
 * provideInstance let callers work without the instance methods.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Factory for OkHttpClient through NetworkModule.providesOkHttpClient. It keeps no instance: each get() calls the module
 * again.
 */
public final class NetworkModule_ProvidesOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public NetworkModule_ProvidesOkHttpClientFactory(NetworkModule module, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.module = module;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideInstance(module, loggingInterceptorProvider);
  }

  public static OkHttpClient provideInstance(NetworkModule module, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    // When the provider is a NetworkModule_ProvideLoggingInterceptorFactory, each call here makes
    // a new interceptor as well as a new client.
    return proxyProvidesOkHttpClient(module, loggingInterceptorProvider.get());
  }

  public static NetworkModule_ProvidesOkHttpClientFactory create(NetworkModule module, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return new NetworkModule_ProvidesOkHttpClientFactory(module, loggingInterceptorProvider);
  }

  public static OkHttpClient proxyProvidesOkHttpClient(NetworkModule instance, HttpLoggingInterceptor loggingInterceptor) {
    return Preconditions.checkNotNull(instance.providesOkHttpClient(loggingInterceptor), "Cannot return null from a non-@Nullable @Provides method");
  }
}

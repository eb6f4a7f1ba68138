/*
 * Supplies Retrofit: get() takes an OkHttpClient from okHttpClientProvider and passes it to the
 * module's providesHttpRetrofit, which sets the base URL, the Gson converter and the RxJava2 call
 * adapter. A null result fails in the static proxy with a NullPointerException.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Factory for Retrofit through NetworkModule.providesHttpRetrofit. It keeps no instance: each get() calls the module
 * again.
 */
public final class NetworkModule_ProvidesHttpRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvidesHttpRetrofitFactory(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideInstance(module, okHttpClientProvider);
  }

  public static Retrofit provideInstance(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    // The client is fetched before the module runs, so a failure in the OkHttp chain surfaces
    // here, ahead of any Retrofit building.
    return proxyProvidesHttpRetrofit(module, okHttpClientProvider.get());
  }

  public static NetworkModule_ProvidesHttpRetrofitFactory create(NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvidesHttpRetrofitFactory(module, okHttpClientProvider);
  }

  public static Retrofit proxyProvidesHttpRetrofit(NetworkModule instance, OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(instance.providesHttpRetrofit(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}

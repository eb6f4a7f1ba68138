/*
 * Supplies the SolvolorHttpClient: get() pulls a Retrofit from retrofitProvider, hands it to the
 * module's provideSolvolorHttpClient and turns a null result into a NullPointerException. The
 * @Singleton on that module method has no effect inside this class, since each get() reaches
 * retrofit.create again.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.network.SolvolorHttpClient;
import retrofit2.Retrofit;

/**
 * Factory for SolvolorHttpClient through NetworkModule.provideSolvolorHttpClient. It keeps no instance: each get() calls the module
 * again.
 */
public final class NetworkModule_ProvideSolvolorHttpClientFactory implements Factory<SolvolorHttpClient> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideSolvolorHttpClientFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SolvolorHttpClient get() {
    return provideInstance(module, retrofitProvider);
  }

  public static SolvolorHttpClient provideInstance(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    // retrofitProvider.get() runs on every call, so whether calls share one Retrofit is decided by
    // the provider given to the constructor.
    return proxyProvideSolvolorHttpClient(module, retrofitProvider.get());
  }

  public static NetworkModule_ProvideSolvolorHttpClientFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideSolvolorHttpClientFactory(module, retrofitProvider);
  }

  public static SolvolorHttpClient proxyProvideSolvolorHttpClient(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideSolvolorHttpClient(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Dagger factory that supplies an ApiRepository each time get is called. It calls the module's
 * provideApiRepository with a client taken from the injected provider.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.network.SolvolorHttpClient;
import jp.solvolor.repo.ApiRepository;

/**
 * Factory for an ApiRepository built from the module and the injected SolvolorHttpClient.
 */
public final class FragmentModule_ProvideApiRepositoryFactory implements Factory<ApiRepository> {
  private final FragmentModule module;

  private final Provider<SolvolorHttpClient> solvolorHttpClientProvider;

  public FragmentModule_ProvideApiRepositoryFactory(
      FragmentModule module, Provider<SolvolorHttpClient> solvolorHttpClientProvider) {
    this.module = module;
    this.solvolorHttpClientProvider = solvolorHttpClientProvider;
  }

  @Override
  public ApiRepository get() {
    return provideInstance(module, solvolorHttpClientProvider);
  }

  public static ApiRepository provideInstance(FragmentModule module,
      Provider<SolvolorHttpClient> solvolorHttpClientProvider) {
    // The client is fetched from the provider on every call, so nothing is cached at this level;
    // any sharing depends on that provider.
    return proxyProvideApiRepository(module, solvolorHttpClientProvider.get());
  }

  public static FragmentModule_ProvideApiRepositoryFactory create(FragmentModule module,
      Provider<SolvolorHttpClient> solvolorHttpClientProvider) {
    return new FragmentModule_ProvideApiRepositoryFactory(module, solvolorHttpClientProvider);
  }

  public static ApiRepository proxyProvideApiRepository(FragmentModule instance,
      SolvolorHttpClient solvolorHttpClient) {
    // A null result from the module method is rejected with a NullPointerException carrying this
    // message, rather than passed into the graph.
    return Preconditions.checkNotNull(instance.provideApiRepository(solvolorHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}

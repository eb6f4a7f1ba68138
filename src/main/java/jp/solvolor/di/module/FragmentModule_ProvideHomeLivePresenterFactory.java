/*
 * Creates a HomeLivePresenter from a HomeLiveView and an ApiRepository through
 * FragmentModule.provideHomeLivePresenter. get() routes to the static provideInstance, which
 * resolves both providers and calls proxyProvideHomeLivePresenter. That method in turn calls the
 * module and rejects a null result. Each call repeats this chain, since no presenter is cached
 * here.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.HomeLiveContract;
import jp.solvolor.presenter.HomeLivePresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideHomeLivePresenterFactory implements Factory<HomeLivePresenter> {
  private final FragmentModule module;
  private final Provider<HomeLiveContract.HomeLiveView> viewProvider;
  private final Provider<ApiRepository> apiRepositoryProvider;
  /**
   * Keeps the given references as they are; the providers are not called until get().
   */
  public FragmentModule_ProvideHomeLivePresenterFactory(
      FragmentModule module,
      Provider<HomeLiveContract.HomeLiveView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public HomeLivePresenter get() {
    return provideInstance(module, viewProvider, apiRepositoryProvider);
  }

  public static HomeLivePresenter provideInstance(
      FragmentModule module,
      Provider<HomeLiveContract.HomeLiveView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    // The view provider is queried first and the repository provider second.
    return proxyProvideHomeLivePresenter(module, viewProvider.get(), apiRepositoryProvider.get());
  }

  public static FragmentModule_ProvideHomeLivePresenterFactory create(
      FragmentModule module,
      Provider<HomeLiveContract.HomeLiveView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new FragmentModule_ProvideHomeLivePresenterFactory(module, viewProvider, apiRepositoryProvider);
  }

  public static HomeLivePresenter proxyProvideHomeLivePresenter(
      FragmentModule instance,
      HomeLiveContract.HomeLiveView view,
      ApiRepository apiRepository) {
    // A null presenter from the module raises a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideHomeLivePresenter(view, apiRepository), "Cannot return null from a non-@Nullable @Provides method");
  }

}

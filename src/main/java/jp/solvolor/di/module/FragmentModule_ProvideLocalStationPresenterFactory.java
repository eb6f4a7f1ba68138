/*
 * Produces a LocalStationPresenter from a LocalStationContract.LocalStationView and an
 * ApiRepository, each drawn from a stored Provider, by calling
 * FragmentModule.provideLocalStationPresenter. Control runs from get() through the static
 * provideInstance, which unwraps the providers, to proxyProvideLocalStationPresenter, which guards
 * against a null result. The static create method is the same as calling the constructor. Nothing
 * is cached, so repeated get() calls repeat the whole chain.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.LocalStationContract;
import jp.solvolor.presenter.LocalStationPresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideLocalStationPresenterFactory
    implements Factory<LocalStationPresenter> {
  private final FragmentModule module;

  private final Provider<LocalStationContract.LocalStationView> viewProvider;

  private final Provider<ApiRepository> apiRepositoryProvider;

  /**
   * Keeps references only. No dependency is resolved at construction, so a failure in a provider
   * surfaces at the first get().
   */
  public FragmentModule_ProvideLocalStationPresenterFactory(
      FragmentModule module,
      Provider<LocalStationContract.LocalStationView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public LocalStationPresenter get() {
    return provideInstance(module, viewProvider, apiRepositoryProvider);
  }

  public static LocalStationPresenter provideInstance(
      FragmentModule module,
      Provider<LocalStationContract.LocalStationView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    // The view provider is asked first and the repository provider second, following Java's
    // left-to-right argument order. An exception from either one stops the call before the module
    // is invoked.
    return proxyProvideLocalStationPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
  }

  public static FragmentModule_ProvideLocalStationPresenterFactory create(
      FragmentModule module,
      Provider<LocalStationContract.LocalStationView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new FragmentModule_ProvideLocalStationPresenterFactory(
        module, viewProvider, apiRepositoryProvider);
  }

  public static LocalStationPresenter proxyProvideLocalStationPresenter(
      FragmentModule instance,
      LocalStationContract.LocalStationView view,
      ApiRepository apiRepository) {
    // checkNotNull throws a NullPointerException with this message when the module returns null.
    // Otherwise it returns the presenter unchanged.
    return Preconditions.checkNotNull(
        instance.provideLocalStationPresenter(view, apiRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

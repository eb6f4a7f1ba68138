/*
 * Builds a MainPresenter from a MainContract.MainView and an ApiRepository, taken from two
 * Providers and passed to FragmentModule.provideMainPresenter. get() delegates to the static
 * provideInstance, which resolves both providers and hands the values to proxyProvideMainPresenter
 * for the module call and null check. The factory keeps no result, so each get() runs the whole
 * chain again.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.MainContract;
import jp.solvolor.presenter.MainPresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideMainPresenterFactory
    implements Factory<MainPresenter> {
  private final FragmentModule module;

  private final Provider<MainContract.MainView> viewProvider;

  private final Provider<ApiRepository> apiRepositoryProvider;

  /**
   * Only keeps the references. Providers are not resolved during construction.
   */
  public FragmentModule_ProvideMainPresenterFactory(
      FragmentModule module,
      Provider<MainContract.MainView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public MainPresenter get() {
    return provideInstance(module, viewProvider, apiRepositoryProvider);
  }

  public static MainPresenter provideInstance(
      FragmentModule module,
      Provider<MainContract.MainView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    // The MainView is resolved before the ApiRepository because Java evaluates arguments left to
    // right. If either provider throws, the module method does not run.
    return proxyProvideMainPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
  }

  public static FragmentModule_ProvideMainPresenterFactory create(
      FragmentModule module,
      Provider<MainContract.MainView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new FragmentModule_ProvideMainPresenterFactory(
        module, viewProvider, apiRepositoryProvider);
  }

  public static MainPresenter proxyProvideMainPresenter(
      FragmentModule instance, MainContract.MainView view, ApiRepository apiRepository) {
    // A null from provideMainPresenter causes a NullPointerException with this message, so null
    // never reaches the caller.
    return Preconditions.checkNotNull(
        instance.provideMainPresenter(view, apiRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Builds a GenreProgramPresenter by calling FragmentModule.provideGenreProgramPresenter with a
 * GenreProgramView and an ApiRepository. get() passes the stored module and providers to the
 * static provideInstance. That method pulls one value from each provider and hands both to
 * proxyProvideGenreProgramPresenter. Nothing is cached, so every get() runs the module method
 * again.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.GenreProgramContract;
import jp.solvolor.presenter.GenreProgramPresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideGenreProgramPresenterFactory implements Factory<GenreProgramPresenter> {
  private final FragmentModule module;
  private final Provider<GenreProgramContract.GenreProgramView> viewProvider;
  private final Provider<ApiRepository> apiRepositoryProvider;
  /**
   * Stores the module and both providers as given, with no checks. A null module only fails later,
   * when get() calls through it.
   */
  public FragmentModule_ProvideGenreProgramPresenterFactory(
      FragmentModule module,
      Provider<GenreProgramContract.GenreProgramView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public GenreProgramPresenter get() {
    return provideInstance(module, viewProvider, apiRepositoryProvider);
  }

  public static GenreProgramPresenter provideInstance(
      FragmentModule module,
      Provider<GenreProgramContract.GenreProgramView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    // The view is fetched before the repository, so if the view provider throws, the repository
    // provider is never asked.
    return proxyProvideGenreProgramPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
  }

  public static FragmentModule_ProvideGenreProgramPresenterFactory create(
      FragmentModule module,
      Provider<GenreProgramContract.GenreProgramView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new FragmentModule_ProvideGenreProgramPresenterFactory(module, viewProvider, apiRepositoryProvider);
  }

  public static GenreProgramPresenter proxyProvideGenreProgramPresenter(
      FragmentModule instance,
      GenreProgramContract.GenreProgramView view,
      ApiRepository apiRepository) {
    // A null return from the module is rejected with a NullPointerException carrying this message,
    // instead of reaching the caller.
    return Preconditions.checkNotNull(instance.provideGenreProgramPresenter(view, apiRepository), "Cannot return null from a non-@Nullable @Provides method");
  }

}

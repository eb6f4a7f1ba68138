/*
 * Builds a HomePopularProgramPresenter by feeding a HomePopularProgramView and an ApiRepository
 * into FragmentModule.provideHomePopularProgramPresenter. The instance get() hands its fields to
 * the static provideInstance. That method resolves the view and then the repository from their
 * providers, and passes them to proxyProvideHomePopularProgramPresenter. That last method calls
 * the module and checks the result for null. Nothing is cached, so every get() runs the whole path
 * again.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.HomePopularProgramContract;
import jp.solvolor.presenter.HomePopularProgramPresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideHomePopularProgramPresenterFactory implements Factory<HomePopularProgramPresenter> {
  private final FragmentModule module;
  /**
   * Any Provider of this view type works here; its get() is called once per presenter request.
   */
  private final Provider<HomePopularProgramContract.HomePopularProgramView> viewProvider;
  private final Provider<ApiRepository> apiRepositoryProvider;
  public FragmentModule_ProvideHomePopularProgramPresenterFactory(
      FragmentModule module,
      Provider<HomePopularProgramContract.HomePopularProgramView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public HomePopularProgramPresenter get() {
    return provideInstance(module, viewProvider, apiRepositoryProvider);
  }

  public static HomePopularProgramPresenter provideInstance(
      FragmentModule module,
      Provider<HomePopularProgramContract.HomePopularProgramView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return proxyProvideHomePopularProgramPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
  }

  public static FragmentModule_ProvideHomePopularProgramPresenterFactory create(
      FragmentModule module,
      Provider<HomePopularProgramContract.HomePopularProgramView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new FragmentModule_ProvideHomePopularProgramPresenterFactory(module, viewProvider, apiRepositoryProvider);
  }

  public static HomePopularProgramPresenter proxyProvideHomePopularProgramPresenter(
      FragmentModule instance,
      HomePopularProgramContract.HomePopularProgramView view,
      ApiRepository apiRepository) {
    // Throws a NullPointerException with this message when the module yields null, so no null
    // presenter is injected.
    return Preconditions.checkNotNull(instance.provideHomePopularProgramPresenter(view, apiRepository), "Cannot return null from a non-@Nullable @Provides method");
  }

}

/*
 * get() hands the stored module and the two providers to the static provideInstance. That method
 * resolves the view before the repository and passes both to
 * proxyProvideHomeSolvolorNewsPresenter. That last step calls
 * FragmentModule.provideHomeSolvolorNewsPresenter and checks the result for null, so a caller
 * receives either a non-null presenter or an exception.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.presenter.HomeSolvolorNewsPresenter;
import jp.solvolor.repo.ApiRepository;

/**
 * Builds the HomeSolvolorNewsPresenter through FragmentModule from a SolvolorNewsView and the
 * ApiRepository. No instance is cached here, so every get() invokes the module.
 */
public final class FragmentModule_ProvideHomeSolvolorNewsPresenterFactory implements Factory<HomeSolvolorNewsPresenter> {
  private final FragmentModule module;
  private final Provider<SolvolorNewsContract.SolvolorNewsView> viewProvider;
  private final Provider<ApiRepository> apiRepositoryProvider;
  /**
   * Stores the arguments unchanged. Neither provider is called here, so a failing dependency only
   * shows up on the first get().
   */
  public FragmentModule_ProvideHomeSolvolorNewsPresenterFactory(
      FragmentModule module,
      Provider<SolvolorNewsContract.SolvolorNewsView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public HomeSolvolorNewsPresenter get() {
    return provideInstance(module, viewProvider, apiRepositoryProvider);
  }

  public static HomeSolvolorNewsPresenter provideInstance(
      FragmentModule module,
      Provider<SolvolorNewsContract.SolvolorNewsView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    // Each call draws a value from both providers; whether those are new objects depends on the
    // providers passed in.
    return proxyProvideHomeSolvolorNewsPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
  }

  /**
   * Builds a factory identical to one made by the constructor with these arguments.
   */
  public static FragmentModule_ProvideHomeSolvolorNewsPresenterFactory create(
      FragmentModule module,
      Provider<SolvolorNewsContract.SolvolorNewsView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new FragmentModule_ProvideHomeSolvolorNewsPresenterFactory(module, viewProvider, apiRepositoryProvider);
  }

  public static HomeSolvolorNewsPresenter proxyProvideHomeSolvolorNewsPresenter(
      FragmentModule instance,
      SolvolorNewsContract.SolvolorNewsView view,
      ApiRepository apiRepository) {
    // A null presenter from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideHomeSolvolorNewsPresenter(view, apiRepository), "Cannot return null from a non-@Nullable @Provides method");
  }

}

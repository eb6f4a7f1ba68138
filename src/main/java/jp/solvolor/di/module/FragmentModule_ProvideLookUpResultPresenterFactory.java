/*
 * Creates a LookUpResultPresenter by obtaining a LookUpContract.LookUpSearchResultView and an
 * ApiRepository from two Providers and feeding them to
 * FragmentModule.provideLookUpResultPresenter. The instance method get() forwards to the static
 * provideInstance, which unwraps both providers and calls proxyProvideLookUpResultPresenter to
 * invoke the module and reject null. Both static helpers can be called without a factory instance.
 * No presenter is retained, so every get() rebuilds it through the module.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.LookUpContract;
import jp.solvolor.presenter.LookUpResultPresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideLookUpResultPresenterFactory
    implements Factory<LookUpResultPresenter> {
  private final FragmentModule module;

  private final Provider<LookUpContract.LookUpSearchResultView> viewProvider;

  private final Provider<ApiRepository> apiRepositoryProvider;

  /**
   * Assigns the references without touching the providers. Resolution waits until get().
   */
  public FragmentModule_ProvideLookUpResultPresenterFactory(
      FragmentModule module,
      Provider<LookUpContract.LookUpSearchResultView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public LookUpResultPresenter get() {
    return provideInstance(module, viewProvider, apiRepositoryProvider);
  }

  public static LookUpResultPresenter provideInstance(
      FragmentModule module,
      Provider<LookUpContract.LookUpSearchResultView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    // Arguments are evaluated in order, so the search-result view is resolved before the
    // repository. A throwing provider prevents the module call.
    return proxyProvideLookUpResultPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
  }

  public static FragmentModule_ProvideLookUpResultPresenterFactory create(
      FragmentModule module,
      Provider<LookUpContract.LookUpSearchResultView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new FragmentModule_ProvideLookUpResultPresenterFactory(
        module, viewProvider, apiRepositoryProvider);
  }

  public static LookUpResultPresenter proxyProvideLookUpResultPresenter(
      FragmentModule instance,
      LookUpContract.LookUpSearchResultView view,
      ApiRepository apiRepository) {
    // When the module method returns null, the call fails here with a NullPointerException and
    // this message.
    return Preconditions.checkNotNull(
        instance.provideLookUpResultPresenter(view, apiRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

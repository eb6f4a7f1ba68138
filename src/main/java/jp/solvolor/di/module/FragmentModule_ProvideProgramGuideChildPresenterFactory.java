/*
 * Creates a ProgramGuideChildPresenter by obtaining a
 * ProgramGuideChildContract.ProgramGuideChildView and an ApiRepository from two Providers and
 * passing them to FragmentModule.provideProgramGuideChildPresenter. get() forwards to the static
 * provideInstance, which resolves both providers in order and calls
 * proxyProvideProgramGuideChildPresenter, where the module result is null-checked. The proxy
 * method can also be called directly with already-resolved values. The factory caches nothing, so
 * each get() repeats the provider lookups and the module call.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.ProgramGuideChildContract;
import jp.solvolor.presenter.ProgramGuideChildPresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideProgramGuideChildPresenterFactory
    implements Factory<ProgramGuideChildPresenter> {
  private final FragmentModule module;

  private final Provider<ProgramGuideChildContract.ProgramGuideChildView> viewProvider;

  private final Provider<ApiRepository> apiRepositoryProvider;

  /**
   * Assigns the module and both providers. Nothing is resolved until get() is called, so
   * constructing the factory has no side effects on its dependencies.
   */
  public FragmentModule_ProvideProgramGuideChildPresenterFactory(
      FragmentModule module,
      Provider<ProgramGuideChildContract.ProgramGuideChildView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public ProgramGuideChildPresenter get() {
    return provideInstance(module, viewProvider, apiRepositoryProvider);
  }

  public static ProgramGuideChildPresenter provideInstance(
      FragmentModule module,
      Provider<ProgramGuideChildContract.ProgramGuideChildView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    // Java's left-to-right argument evaluation means the child view is fetched before the
    // ApiRepository. An exception from either provider aborts the call before the module method
    // runs.
    return proxyProvideProgramGuideChildPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
  }

  public static FragmentModule_ProvideProgramGuideChildPresenterFactory create(
      FragmentModule module,
      Provider<ProgramGuideChildContract.ProgramGuideChildView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new FragmentModule_ProvideProgramGuideChildPresenterFactory(
        module, viewProvider, apiRepositoryProvider);
  }

  public static ProgramGuideChildPresenter proxyProvideProgramGuideChildPresenter(
      FragmentModule instance,
      ProgramGuideChildContract.ProgramGuideChildView view,
      ApiRepository apiRepository) {
    // checkNotNull throws a NullPointerException with this message when the module returns null.
    // Otherwise the presenter is returned unchanged.
    return Preconditions.checkNotNull(
        instance.provideProgramGuideChildPresenter(view, apiRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

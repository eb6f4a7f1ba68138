/*
 * Creates a HomeToYouPresenter by passing a HomeToYouView, declared in HomeLiveContract, and an
 * ApiRepository to FragmentModule.provideHomeToYouPresenter. get() forwards to the static
 * provideInstance, which resolves the view and then the repository. It hands both to
 * proxyProvideHomeToYouPresenter for the module call and the null check. Nothing is cached, so
 * every get() repeats the chain.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.HomeLiveContract;
import jp.solvolor.presenter.HomeToYouPresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideHomeToYouPresenterFactory implements Factory<HomeToYouPresenter> {
  private final FragmentModule module;
  /**
   * The view type is nested in HomeLiveContract alongside HomeLiveView.
   */
  private final Provider<HomeLiveContract.HomeToYouView> viewProvider;
  private final Provider<ApiRepository> apiRepositoryProvider;
  public FragmentModule_ProvideHomeToYouPresenterFactory(
      FragmentModule module,
      Provider<HomeLiveContract.HomeToYouView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public HomeToYouPresenter get() {
    return provideInstance(module, viewProvider, apiRepositoryProvider);
  }

  public static HomeToYouPresenter provideInstance(
      FragmentModule module,
      Provider<HomeLiveContract.HomeToYouView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    // A failure in the view provider stops the call before the repository provider is asked.
    return proxyProvideHomeToYouPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
  }

  public static FragmentModule_ProvideHomeToYouPresenterFactory create(
      FragmentModule module,
      Provider<HomeLiveContract.HomeToYouView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new FragmentModule_ProvideHomeToYouPresenterFactory(module, viewProvider, apiRepositoryProvider);
  }

  public static HomeToYouPresenter proxyProvideHomeToYouPresenter(
      FragmentModule instance,
      HomeLiveContract.HomeToYouView view,
      ApiRepository apiRepository) {
    // A null from the module raises a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideHomeToYouPresenter(view, apiRepository), "Cannot return null from a non-@Nullable @Provides method");
  }

}

/*
 * Creates a MyFavoritePresenter by drawing a MyFavoriteProgramContract.MyFavoriteView and an
 * ApiRepository from two Providers and passing them to FragmentModule.provideMyFavoritePresenter.
 * get() calls the static provideInstance, which resolves both providers and forwards the values to
 * proxyProvideMyFavoritePresenter, where the module result is null-checked. The static methods let
 * callers build a presenter from either providers or plain values. No instance is cached, so every
 * get() invokes the module again.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.MyFavoriteProgramContract;
import jp.solvolor.presenter.MyFavoritePresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideMyFavoritePresenterFactory
    implements Factory<MyFavoritePresenter> {
  private final FragmentModule module;

  private final Provider<MyFavoriteProgramContract.MyFavoriteView> viewProvider;

  private final Provider<ApiRepository> apiRepositoryProvider;

  /**
   * Only assigns the references. Neither provider runs until a presenter is requested.
   */
  public FragmentModule_ProvideMyFavoritePresenterFactory(
      FragmentModule module,
      Provider<MyFavoriteProgramContract.MyFavoriteView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public MyFavoritePresenter get() {
    return provideInstance(module, viewProvider, apiRepositoryProvider);
  }

  public static MyFavoritePresenter provideInstance(
      FragmentModule module,
      Provider<MyFavoriteProgramContract.MyFavoriteView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    // The favorite view is obtained first and the repository second, per Java's left-to-right
    // argument evaluation. A throwing provider stops the call before the module is reached.
    return proxyProvideMyFavoritePresenter(module, viewProvider.get(), apiRepositoryProvider.get());
  }

  public static FragmentModule_ProvideMyFavoritePresenterFactory create(
      FragmentModule module,
      Provider<MyFavoriteProgramContract.MyFavoriteView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new FragmentModule_ProvideMyFavoritePresenterFactory(
        module, viewProvider, apiRepositoryProvider);
  }

  public static MyFavoritePresenter proxyProvideMyFavoritePresenter(
      FragmentModule instance,
      MyFavoriteProgramContract.MyFavoriteView view,
      ApiRepository apiRepository) {
    // checkNotNull raises a NullPointerException with this message if the module returns null.
    // Otherwise it passes the presenter through.
    return Preconditions.checkNotNull(
        instance.provideMyFavoritePresenter(view, apiRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

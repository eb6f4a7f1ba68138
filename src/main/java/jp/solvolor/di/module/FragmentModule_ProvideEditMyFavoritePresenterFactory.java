/*
 * Generated Dagger factory that yields EditMyFavoriteProgramPresenter on demand. get() passes the
 * stored module and providers to provideInstance, which pulls a view and an ApiRepository and
 * forwards them to proxyProvideEditMyFavoritePresenter. That method calls
 * FragmentModule.provideEditMyFavoritePresenter and rejects a null result. Nothing is cached, so
 * each get() produces a new presenter.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.EditMyFavoriteProgramContract;
import jp.solvolor.presenter.EditMyFavoriteProgramPresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideEditMyFavoritePresenterFactory implements Factory<EditMyFavoriteProgramPresenter> {
  /**
   * The module whose provider method is invoked; the factory never creates one itself and relies
   * on the caller passing it in.
   */
  private final FragmentModule module;

  private final Provider<EditMyFavoriteProgramContract.EditMyFavoriteView> viewProvider;

  private final Provider<ApiRepository> apiRepositoryProvider;

  public FragmentModule_ProvideEditMyFavoritePresenterFactory(FragmentModule module,
      Provider<EditMyFavoriteProgramContract.EditMyFavoriteView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public EditMyFavoriteProgramPresenter get() {
    return provideInstance(module, viewProvider, apiRepositoryProvider);
  }

  public static EditMyFavoriteProgramPresenter provideInstance(FragmentModule module,
      Provider<EditMyFavoriteProgramContract.EditMyFavoriteView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    // Java evaluates arguments left to right, so the view provider runs before the repository
    // provider. An exception from either stops the call before the module method is reached.
    return proxyProvideEditMyFavoritePresenter(module, viewProvider.get(), apiRepositoryProvider.get());
  }

  /**
   * Static entry point the component uses to build this factory; it only stores its arguments and
   * does no resolution yet.
   */
  public static FragmentModule_ProvideEditMyFavoritePresenterFactory create(FragmentModule module,
      Provider<EditMyFavoriteProgramContract.EditMyFavoriteView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new FragmentModule_ProvideEditMyFavoritePresenterFactory(module, viewProvider, apiRepositoryProvider);
  }

  public static EditMyFavoriteProgramPresenter proxyProvideEditMyFavoritePresenter(FragmentModule instance,
      EditMyFavoriteProgramContract.EditMyFavoriteView editMyFavoriteView, ApiRepository apiRepository) {
    // checkNotNull throws NullPointerException with this message when the module method returns
    // null, so a null presenter never reaches the caller.
    return Preconditions.checkNotNull(instance.provideEditMyFavoritePresenter(editMyFavoriteView, apiRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}

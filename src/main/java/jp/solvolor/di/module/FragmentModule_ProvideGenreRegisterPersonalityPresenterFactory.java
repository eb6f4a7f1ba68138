/*
 * Produces a GenreRegisterPresenter by calling
 * FragmentModule.provideGenreRegisterPersonalityPresenter with a GenreRegisterPersonalityView and
 * an ApiRepository. get() hands the stored module and providers to the static provideInstance.
 * That method takes one value from each provider and passes both to
 * proxyProvideGenreRegisterPersonalityPresenter. No instance is held, so each get() yields
 * whatever the module returns on that call.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.GenreRegisterPersonalityContract;
import jp.solvolor.presenter.GenreRegisterPresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideGenreRegisterPersonalityPresenterFactory implements Factory<GenreRegisterPresenter> {
  private final FragmentModule module;
  /**
   * This provider is typed on GenreRegisterPersonalityContract's view, while the product type is
   * GenreRegisterPresenter. Changing either type means the call to the module method in
   * proxyProvideGenreRegisterPersonalityPresenter must still match.
   */
  private final Provider<GenreRegisterPersonalityContract.GenreRegisterPersonalityView> viewProvider;
  private final Provider<ApiRepository> apiRepositoryProvider;
  public FragmentModule_ProvideGenreRegisterPersonalityPresenterFactory(
      FragmentModule module,
      Provider<GenreRegisterPersonalityContract.GenreRegisterPersonalityView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public GenreRegisterPresenter get() {
    return provideInstance(module, viewProvider, apiRepositoryProvider);
  }

  public static GenreRegisterPresenter provideInstance(
      FragmentModule module,
      Provider<GenreRegisterPersonalityContract.GenreRegisterPersonalityView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    // Resolution order is view, then repository; a failure in the view provider leaves the
    // repository provider untouched.
    return proxyProvideGenreRegisterPersonalityPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
  }

  public static FragmentModule_ProvideGenreRegisterPersonalityPresenterFactory create(
      FragmentModule module,
      Provider<GenreRegisterPersonalityContract.GenreRegisterPersonalityView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new FragmentModule_ProvideGenreRegisterPersonalityPresenterFactory(module, viewProvider, apiRepositoryProvider);
  }

  public static GenreRegisterPresenter proxyProvideGenreRegisterPersonalityPresenter(
      FragmentModule instance,
      GenreRegisterPersonalityContract.GenreRegisterPersonalityView view,
      ApiRepository apiRepository) {
    // A null from the module becomes a NullPointerException with this message rather than an
    // injected null.
    return Preconditions.checkNotNull(instance.provideGenreRegisterPersonalityPresenter(view, apiRepository), "Cannot return null from a non-@Nullable @Provides method");
  }

}

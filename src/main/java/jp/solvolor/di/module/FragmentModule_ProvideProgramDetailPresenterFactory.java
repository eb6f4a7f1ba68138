/*
 * Builds a ProgramDetailPresenter from a DetailProgramContract.DetailProgramView and an
 * ApiRepository, each obtained from a stored Provider, by calling
 * FragmentModule.provideProgramDetailPresenter. The path runs get() to the static provideInstance,
 * which unwraps the providers, to proxyProvideProgramDetailPresenter, which invokes the module and
 * rejects null. create is the same as the constructor. No presenter is stored, so every get()
 * resolves both dependencies and calls the module again.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.DetailProgramContract;
import jp.solvolor.presenter.ProgramDetailPresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideProgramDetailPresenterFactory
    implements Factory<ProgramDetailPresenter> {
  private final FragmentModule module;

  private final Provider<DetailProgramContract.DetailProgramView> viewProvider;

  private final Provider<ApiRepository> apiRepositoryProvider;

  /**
   * Just keeps the three references. No provider is resolved at construction, so provider errors
   * appear only at get().
   */
  public FragmentModule_ProvideProgramDetailPresenterFactory(
      FragmentModule module,
      Provider<DetailProgramContract.DetailProgramView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public ProgramDetailPresenter get() {
    return provideInstance(module, viewProvider, apiRepositoryProvider);
  }

  public static ProgramDetailPresenter provideInstance(
      FragmentModule module,
      Provider<DetailProgramContract.DetailProgramView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    // Because arguments are evaluated left to right, the detail view is resolved before the
    // repository. If either provider throws, the module method is never called.
    return proxyProvideProgramDetailPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
  }

  public static FragmentModule_ProvideProgramDetailPresenterFactory create(
      FragmentModule module,
      Provider<DetailProgramContract.DetailProgramView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new FragmentModule_ProvideProgramDetailPresenterFactory(
        module, viewProvider, apiRepositoryProvider);
  }

  public static ProgramDetailPresenter proxyProvideProgramDetailPresenter(
      FragmentModule instance,
      DetailProgramContract.DetailProgramView view,
      ApiRepository apiRepository) {
    // A null result from provideProgramDetailPresenter becomes a NullPointerException with this
    // message rather than reaching the caller.
    return Preconditions.checkNotNull(
        instance.provideProgramDetailPresenter(view, apiRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

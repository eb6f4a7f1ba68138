/*
 * Builds a ProgramGuidePresenter from a program guide view and an ApiRepository, each fetched from
 * its own provider, through FragmentModule.provideProgramGuidePresenter. get delegates to
 * provideInstance, which resolves both providers and passes the results to
 * proxyProvideProgramGuidePresenter. That method calls the module and rejects a null result.
 * create is a static alternative to the constructor.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.ProgramGuideContract;
import jp.solvolor.presenter.ProgramGuidePresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideProgramGuidePresenterFactory implements Factory<ProgramGuidePresenter> {
    private final FragmentModule module;

    /**
     * Supplies the view handed to the presenter and is resolved only when get runs.
     */
    private final Provider<ProgramGuideContract.ProgramGuideView> viewProvider;

    /**
     * Supplies the repository; like the view, it is asked for a value on each get.
     */
    private final Provider<ApiRepository> apiRepositoryProvider;

    public FragmentModule_ProvideProgramGuidePresenterFactory(FragmentModule module,
                                                              Provider<ProgramGuideContract.ProgramGuideView> viewProvider,
                                                              Provider<ApiRepository> apiRepositoryProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.apiRepositoryProvider = apiRepositoryProvider;
    }

    @Override
    public ProgramGuidePresenter get() {
        // Nothing is cached in this factory, so two get calls run the module method twice.
        return provideInstance(module, viewProvider, apiRepositoryProvider);
    }

    public static ProgramGuidePresenter provideInstance(FragmentModule module,
                                                        Provider<ProgramGuideContract.ProgramGuideView> viewProvider,
                                                        Provider<ApiRepository> apiRepositoryProvider) {
        // Java evaluates arguments left to right, so the view provider is queried before the
        // repository provider. An exception from either one stops the call before the module is
        // reached.
        return proxyProvideProgramGuidePresenter(module, viewProvider.get(), apiRepositoryProvider.get());
    }

    public static FragmentModule_ProvideProgramGuidePresenterFactory create(FragmentModule module,
                                                                            Provider<ProgramGuideContract.ProgramGuideView> viewProvider,
                                                                            Provider<ApiRepository> apiRepositoryProvider) {
        return new FragmentModule_ProvideProgramGuidePresenterFactory(module, viewProvider, apiRepositoryProvider);
    }

    public static ProgramGuidePresenter proxyProvideProgramGuidePresenter(FragmentModule instance, ProgramGuideContract.ProgramGuideView view, ApiRepository apiRepository) {
        // A null presenter from the module becomes a NullPointerException carrying the quoted
        // message instead of reaching the caller.
        return Preconditions.checkNotNull(instance.provideProgramGuidePresenter(view, apiRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}

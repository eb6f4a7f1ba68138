/*
 * Produces a SearchHotWordPresenter by passing a SearchHotWordView and an ApiRepository, both
 * drawn from providers, to FragmentModule.provideSearchHotWordPresenter. The chain is get, then
 * provideInstance, then proxyProvideSearchHotWordPresenter, which performs the module call and
 * refuses a null return. create builds an instance from the same two providers as the constructor.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.SearchHotWordContract;
import jp.solvolor.presenter.SearchHotWordPresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideSearchHotWordPresenterFactory implements Factory<SearchHotWordPresenter> {
    private final FragmentModule module;

    /**
     * Resolved on each get, so whichever SearchHotWordView the provider yields at that moment is
     * the one passed in.
     */
    private final Provider<SearchHotWordContract.SearchHotWordView> viewProvider;

    /**
     * Repository dependency, also resolved on each get rather than at construction.
     */
    private final Provider<ApiRepository> apiRepositoryProvider;

    public FragmentModule_ProvideSearchHotWordPresenterFactory(FragmentModule module,
                                                               Provider<SearchHotWordContract.SearchHotWordView> viewProvider,
                                                               Provider<ApiRepository> apiRepositoryProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.apiRepositoryProvider = apiRepositoryProvider;
    }

    @Override
    public SearchHotWordPresenter get() {
        // No memoization here: each call resolves both providers and invokes the module again.
        return provideInstance(module, viewProvider, apiRepositoryProvider);
    }

    public static SearchHotWordPresenter provideInstance(FragmentModule module,
                                                         Provider<SearchHotWordContract.SearchHotWordView> viewProvider,
                                                         Provider<ApiRepository> apiRepositoryProvider) {
        // Arguments are evaluated left to right, so the view provider runs first; if it throws,
        // the repository provider is never called.
        return proxyProvideSearchHotWordPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
    }

    public static FragmentModule_ProvideSearchHotWordPresenterFactory create(FragmentModule module,
                                                                             Provider<SearchHotWordContract.SearchHotWordView> viewProvider,
                                                                             Provider<ApiRepository> apiRepositoryProvider) {
        return new FragmentModule_ProvideSearchHotWordPresenterFactory(module, viewProvider, apiRepositoryProvider);
    }

    public static SearchHotWordPresenter proxyProvideSearchHotWordPresenter(FragmentModule instance, SearchHotWordContract.SearchHotWordView view, ApiRepository apiRepository) {
        // Turns a null presenter from the module into a NullPointerException with the quoted
        // message.
        return Preconditions.checkNotNull(instance.provideSearchHotWordPresenter(view, apiRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}

/*
 * Builds a SessionMemberInfoPresenter from a MemberInfoSessionCallback and an ApiRepository, both
 * taken from providers, through FragmentModule.provideSessionMemberInfoPresenter. The call path is
 * get, then provideInstance, then proxyProvideSessionMemberInfoPresenter, which invokes the module
 * and rejects a null return. create constructs the factory from the same module and providers.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.SessionContract;
import jp.solvolor.presenter.SessionMemberInfoPresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideSessionMemberInfoPresenterFactory implements Factory<SessionMemberInfoPresenter> {
    private final FragmentModule module;

    /**
     * Supplies the member info callback passed as the presenter's first argument; it is resolved
     * only when get runs.
     */
    private final Provider<SessionContract.MemberInfoSessionCallback> viewProvider;

    /**
     * Repository provider, also resolved per get.
     */
    private final Provider<ApiRepository> apiRepositoryProvider;

    public FragmentModule_ProvideSessionMemberInfoPresenterFactory(FragmentModule module,
                                                                   Provider<SessionContract.MemberInfoSessionCallback> viewProvider,
                                                                   Provider<ApiRepository> apiRepositoryProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.apiRepositoryProvider = apiRepositoryProvider;
    }

    @Override
    public SessionMemberInfoPresenter get() {
        // Each call resolves both providers and calls the module again; the factory keeps no
        // presenter.
        return provideInstance(module, viewProvider, apiRepositoryProvider);
    }

    public static SessionMemberInfoPresenter provideInstance(FragmentModule module,
                                                             Provider<SessionContract.MemberInfoSessionCallback> viewProvider,
                                                             Provider<ApiRepository> apiRepositoryProvider) {
        // Left-to-right evaluation queries the callback provider before the repository provider;
        // if the first fails, the second is never asked.
        return proxyProvideSessionMemberInfoPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
    }

    public static FragmentModule_ProvideSessionMemberInfoPresenterFactory create(FragmentModule module,
                                                                                 Provider<SessionContract.MemberInfoSessionCallback> viewProvider,
                                                                                 Provider<ApiRepository> apiRepositoryProvider) {
        return new FragmentModule_ProvideSessionMemberInfoPresenterFactory(module, viewProvider, apiRepositoryProvider);
    }

    public static SessionMemberInfoPresenter proxyProvideSessionMemberInfoPresenter(FragmentModule instance, SessionContract.MemberInfoSessionCallback view, ApiRepository apiRepository) {
        // Converts a null presenter from the module into a NullPointerException with the quoted
        // message.
        return Preconditions.checkNotNull(instance.provideSessionMemberInfoPresenter(view, apiRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}

/*
 * Creates a SessionActPresenter from an ActCustomSchemaSessionCallback and an ApiRepository, each
 * supplied by a provider, through FragmentModule.provideSessionActPresenter. get passes its stored
 * providers to provideInstance, which resolves them and calls proxyProvideSessionActPresenter;
 * that method invokes the module and rejects null. create gives a static route to the same
 * constructor.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.SessionContract;
import jp.solvolor.presenter.SessionActPresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideSessionActPresenterFactory implements Factory<SessionActPresenter> {
    private final FragmentModule module;

    /**
     * Provides the ActCustomSchemaSessionCallback passed as the presenter's first argument, the
     * type that FragmentModule_ProvideSessionActCustomSchemaFactory yields.
     */
    private final Provider<SessionContract.ActCustomSchemaSessionCallback> viewProvider;

    /**
     * Repository provider, consulted once per get.
     */
    private final Provider<ApiRepository> apiRepositoryProvider;

    public FragmentModule_ProvideSessionActPresenterFactory(FragmentModule module,
                                                            Provider<SessionContract.ActCustomSchemaSessionCallback> viewProvider,
                                                            Provider<ApiRepository> apiRepositoryProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.apiRepositoryProvider = apiRepositoryProvider;
    }

    @Override
    public SessionActPresenter get() {
        // Each call runs the module method again; nothing is kept between calls.
        return provideInstance(module, viewProvider, apiRepositoryProvider);
    }

    public static SessionActPresenter provideInstance(FragmentModule module,
                                                      Provider<SessionContract.ActCustomSchemaSessionCallback> viewProvider,
                                                      Provider<ApiRepository> apiRepositoryProvider) {
        // The callback provider is resolved before the repository provider because Java evaluates
        // arguments left to right.
        return proxyProvideSessionActPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
    }

    public static FragmentModule_ProvideSessionActPresenterFactory create(FragmentModule module,
                                                                          Provider<SessionContract.ActCustomSchemaSessionCallback> viewProvider,
                                                                          Provider<ApiRepository> apiRepositoryProvider) {
        return new FragmentModule_ProvideSessionActPresenterFactory(module, viewProvider, apiRepositoryProvider);
    }

    public static SessionActPresenter proxyProvideSessionActPresenter(FragmentModule instance, SessionContract.ActCustomSchemaSessionCallback view, ApiRepository apiRepository) {
        // A null result from the module becomes a NullPointerException with the quoted message.
        return Preconditions.checkNotNull(instance.provideSessionActPresenter(view, apiRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}

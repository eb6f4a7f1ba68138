/*
 * Adapts ApplicationModule.provideApiRepository to a Provider. On each get() it pulls a
 * SolvolorHttpClient from its provider, passes it to the module method and rejects a null result.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.network.SolvolorHttpClient;
import jp.solvolor.repo.ApiRepository;

public final class ApplicationModule_ProvideApiRepositoryFactory implements Factory<ApiRepository> {
    private final ApplicationModule module;

    private final Provider<SolvolorHttpClient> solvolorHttpClientProvider;

    public ApplicationModule_ProvideApiRepositoryFactory(ApplicationModule module,
            Provider<SolvolorHttpClient> solvolorHttpClientProvider) {
        this.module = module;
        this.solvolorHttpClientProvider = solvolorHttpClientProvider;
    }

    @Override
    public ApiRepository get() {
        // Nothing is cached here, so every call runs the module method again and returns a new
        // ApiRepository.
        return provideInstance(module, solvolorHttpClientProvider);
    }

    public static ApiRepository provideInstance(ApplicationModule module,
            Provider<SolvolorHttpClient> solvolorHttpClientProvider) {
        // The client is fetched lazily on each call, so the client's own provider decides whether
        // it is shared.
        return proxyProvideApiRepository(module, solvolorHttpClientProvider.get());
    }

    /**
     * Static creator used to wire this factory into a component; it does the same as the
     * constructor.
     */
    public static ApplicationModule_ProvideApiRepositoryFactory create(ApplicationModule module,
            Provider<SolvolorHttpClient> solvolorHttpClientProvider) {
        return new ApplicationModule_ProvideApiRepositoryFactory(module, solvolorHttpClientProvider);
    }

    public static ApiRepository proxyProvideApiRepository(ApplicationModule instance,
            SolvolorHttpClient myOkHttpClient) {
        // The method is not @Nullable, so checkNotNull throws NullPointerException with this
        // message if the module returns null.
        return Preconditions.checkNotNull(instance.provideApiRepository(myOkHttpClient), "Cannot return null from a non-@Nullable @Provides method");
    }
}

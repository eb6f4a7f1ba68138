/*
 * Adapts ApplicationModule.provideMyListUtils to a Provider. get() asks apiRepositoryProvider for
 * a repository and hands it to the module method, which wraps it in a new MyListUtils.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.player.util.MyListUtils;
import jp.solvolor.repo.ApiRepository;

public final class ApplicationModule_ProvideMyListUtilsFactory implements Factory<MyListUtils> {
    private final ApplicationModule module;

    private final Provider<ApiRepository> apiRepositoryProvider;

    public ApplicationModule_ProvideMyListUtilsFactory(ApplicationModule module,
            Provider<ApiRepository> apiRepositoryProvider) {
        this.module = module;
        this.apiRepositoryProvider = apiRepositoryProvider;
    }

    @Override
    public MyListUtils get() {
        // The factory holds no instance, so the singleton behaviour declared for MyListUtils does
        // not come from this class.
        return provideInstance(module, apiRepositoryProvider);
    }

    public static MyListUtils provideInstance(ApplicationModule module,
            Provider<ApiRepository> apiRepositoryProvider) {
        // A fresh ApiRepository is requested on each call, because that binding is unscoped in
        // ApplicationModule.
        return proxyProvideMyListUtils(module, apiRepositoryProvider.get());
    }

    public static ApplicationModule_ProvideMyListUtilsFactory create(ApplicationModule module,
            Provider<ApiRepository> apiRepositoryProvider) {
        return new ApplicationModule_ProvideMyListUtilsFactory(module, apiRepositoryProvider);
    }

    public static MyListUtils proxyProvideMyListUtils(ApplicationModule instance,
            ApiRepository repo) {
        // Fails with NullPointerException and this message if the module returns null.
        return Preconditions.checkNotNull(instance.provideMyListUtils(repo), "Cannot return null from a non-@Nullable @Provides method");
    }
}

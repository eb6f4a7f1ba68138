/*
 * Produces a StationList50SoundPresenter by giving a StationList50SoundView and an ApiRepository,
 * each from its provider, to FragmentModule.provideStationList50SoundPresenter. get delegates to
 * provideInstance, which resolves both providers and forwards the values to
 * proxyProvideStationList50SoundPresenter, where the module is invoked and null is refused. The
 * view type is the one the sibling factory builds from V6FragmentStationList50Sound. create
 * mirrors the constructor.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.StationList50SoundContract;
import jp.solvolor.presenter.StationList50SoundPresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideStationList50SoundPresenterFactory implements Factory<StationList50SoundPresenter> {
    private final FragmentModule module;

    /**
     * View provider, read at get time rather than at construction.
     */
    private final Provider<StationList50SoundContract.StationList50SoundView> viewProvider;

    /**
     * Repository provider, likewise read at get time.
     */
    private final Provider<ApiRepository> apiRepositoryProvider;

    public FragmentModule_ProvideStationList50SoundPresenterFactory(FragmentModule module,
                                                                    Provider<StationList50SoundContract.StationList50SoundView> viewProvider,
                                                                    Provider<ApiRepository> apiRepositoryProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.apiRepositoryProvider = apiRepositoryProvider;
    }

    @Override
    public StationList50SoundPresenter get() {
        // Nothing is memoized here, so every call asks both providers and the module again.
        return provideInstance(module, viewProvider, apiRepositoryProvider);
    }

    public static StationList50SoundPresenter provideInstance(FragmentModule module,
                                                              Provider<StationList50SoundContract.StationList50SoundView> viewProvider,
                                                              Provider<ApiRepository> apiRepositoryProvider) {
        // The view is resolved first, then the repository, following Java's left-to-right argument
        // order.
        return proxyProvideStationList50SoundPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
    }

    public static FragmentModule_ProvideStationList50SoundPresenterFactory create(FragmentModule module,
                                                                                  Provider<StationList50SoundContract.StationList50SoundView> viewProvider,
                                                                                  Provider<ApiRepository> apiRepositoryProvider) {
        return new FragmentModule_ProvideStationList50SoundPresenterFactory(module, viewProvider, apiRepositoryProvider);
    }

    public static StationList50SoundPresenter proxyProvideStationList50SoundPresenter(FragmentModule instance, StationList50SoundContract.StationList50SoundView view, ApiRepository apiRepository) {
        // A null from the module throws NullPointerException with the quoted message.
        return Preconditions.checkNotNull(instance.provideStationList50SoundPresenter(view, apiRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}

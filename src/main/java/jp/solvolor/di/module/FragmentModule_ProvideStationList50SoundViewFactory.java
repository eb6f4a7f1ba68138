/*
 * Exposes a V6FragmentStationList50Sound, obtained from its provider, as StationList50SoundView
 * through FragmentModule.provideStationList50SoundView. get calls provideInstance, which resolves
 * the fragment and hands it to proxyProvideStationList50SoundView for the module call and a null
 * check. The result is the type the station list presenter factory takes through its view
 * provider. create is a static shorthand for the constructor.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.StationList50SoundContract;
import jp.solvolor.player.V6FragmentStationList50Sound;

public final class FragmentModule_ProvideStationList50SoundViewFactory implements Factory<StationList50SoundContract.StationList50SoundView> {
    /**
     * Module whose provideStationList50SoundView method turns the fragment into the view.
     */
    private final FragmentModule module;

    /**
     * Fragment provider, queried only when get runs.
     */
    private final Provider<V6FragmentStationList50Sound> v6FragmentStationList50SoundProvider;

    public FragmentModule_ProvideStationList50SoundViewFactory(FragmentModule module,
                                                               Provider<V6FragmentStationList50Sound> v6FragmentStationList50SoundProvider) {
        this.module = module;
        this.v6FragmentStationList50SoundProvider = v6FragmentStationList50SoundProvider;
    }

    @Override
    public StationList50SoundContract.StationList50SoundView get() {
        // Each call re-resolves the fragment and reruns the module; no view is stored.
        return provideInstance(module, v6FragmentStationList50SoundProvider);
    }

    public static StationList50SoundContract.StationList50SoundView provideInstance(FragmentModule module,
                                                                                    Provider<V6FragmentStationList50Sound> v6FragmentStationList50SoundProvider) {
        return proxyProvideStationList50SoundView(module, v6FragmentStationList50SoundProvider.get());
    }

    public static FragmentModule_ProvideStationList50SoundViewFactory create(FragmentModule module,
                                                                             Provider<V6FragmentStationList50Sound> v6FragmentStationList50SoundProvider) {
        return new FragmentModule_ProvideStationList50SoundViewFactory(module, v6FragmentStationList50SoundProvider);
    }

    public static StationList50SoundContract.StationList50SoundView proxyProvideStationList50SoundView(FragmentModule instance, V6FragmentStationList50Sound v6FragmentStationList50Sound) {
        // checkNotNull throws NullPointerException with the quoted message if the module returns
        // null.
        return Preconditions.checkNotNull(instance.provideStationList50SoundView(v6FragmentStationList50Sound), "Cannot return null from a non-@Nullable @Provides method");
    }
}

/*
 * Hooks V6FragmentStationList50Sound into the Dagger Android injector map. When that fragment is
 * injected, the class key selects this subcomponent's builder, and the resulting graph uses
 * FragmentModule to supply its presenter.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.V6FragmentStationList50Sound;

@dagger.Module(
    subcomponents = FragmentBuilderModule_BindStationList50Sound.V6FragmentStationList50SoundSubcomponent.class
)

public  abstract class FragmentBuilderModule_BindStationList50Sound {
  private FragmentBuilderModule_BindStationList50Sound() {}

  @Binds
  @IntoMap
  @ClassKey(V6FragmentStationList50Sound.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(V6FragmentStationList50SoundSubcomponent.Builder builder);

  @Subcomponent(modules = FragmentModule.class)
  public interface V6FragmentStationList50SoundSubcomponent extends AndroidInjector<V6FragmentStationList50Sound> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<V6FragmentStationList50Sound> {}
  }
}

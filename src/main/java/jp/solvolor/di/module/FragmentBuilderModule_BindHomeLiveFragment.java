/*
 * Registers the injector factory for V6FragmentLive, keyed by that class even though the module
 * name says HomeLiveFragment.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.V6FragmentLive;

@Module(subcomponents = FragmentBuilderModule_BindHomeLiveFragment.V6FragmentLiveSubcomponent.class)
public abstract class FragmentBuilderModule_BindHomeLiveFragment {

  private FragmentBuilderModule_BindHomeLiveFragment() {}

  /**
   * Binds the Builder as the map value, so a lookup by V6FragmentLive.class yields it.
   */
  @Binds
  @IntoMap
  @ClassKey(V6FragmentLive.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      V6FragmentLiveSubcomponent.Builder builder);

  /**
   * The subcomponent installs FragmentModule and inherits the remaining bindings from its parent.
   */
  @Subcomponent(modules = FragmentModule.class)
  public interface V6FragmentLiveSubcomponent extends AndroidInjector<V6FragmentLive> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<V6FragmentLive> {}
  }
}

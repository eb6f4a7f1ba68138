/*
 * Registers the injector factory for V6FragmentToYou, keyed by that class rather than by the
 * HomeToYouFragment name.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.V6FragmentToYou;

@Module(subcomponents = FragmentBuilderModule_BindHomeToYouFragment.V6FragmentToYouSubcomponent.class)
public abstract class FragmentBuilderModule_BindHomeToYouFragment {

  private FragmentBuilderModule_BindHomeToYouFragment() {}

  /**
   * This class-keyed entry is joined with the other fragment entries into one map.
   */
  @Binds
  @IntoMap
  @ClassKey(V6FragmentToYou.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      V6FragmentToYouSubcomponent.Builder builder);

  @Subcomponent(modules = FragmentModule.class)
  public interface V6FragmentToYouSubcomponent extends AndroidInjector<V6FragmentToYou> {
    /**
     * Building from this Builder seeds the V6FragmentToYou instance and then returns an injector
     * for it.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<V6FragmentToYou> {}
  }
}

/*
 * Registers the injector for V6FragmentProgramGuideChild. It is keyed separately from
 * V6FragmentProgramGuide, so each fragment class gets its own subcomponent.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.V6FragmentProgramGuideChild;

@Module(subcomponents = FragmentBuilderModule_BindFragmentProgramGuideChild.V6FragmentProgramGuideChildSubcomponent.class)
public abstract class FragmentBuilderModule_BindFragmentProgramGuideChild {

  private FragmentBuilderModule_BindFragmentProgramGuideChild() {}

  /**
   * The ClassKey must be the exact runtime class of the fragment being injected, because the map
   * is looked up by class.
   */
  @Binds
  @IntoMap
  @ClassKey(V6FragmentProgramGuideChild.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      V6FragmentProgramGuideChildSubcomponent.Builder builder);

  @Subcomponent(modules = FragmentModule.class)
  public interface V6FragmentProgramGuideChildSubcomponent extends AndroidInjector<V6FragmentProgramGuideChild> {
    /**
     * Extending AndroidInjector.Builder gives the seeding create(fragment) step for free, so no
     * methods are declared.
     */
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<V6FragmentProgramGuideChild> {}
  }
}

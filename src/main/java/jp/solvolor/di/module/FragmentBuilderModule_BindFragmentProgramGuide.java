/*
 * Ties V6FragmentProgramGuide to a dedicated AndroidInjector subcomponent through a class-keyed
 * map entry.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.V6FragmentProgramGuide;

@Module(subcomponents = FragmentBuilderModule_BindFragmentProgramGuide.V6FragmentProgramGuideSubcomponent.class)
public abstract class FragmentBuilderModule_BindFragmentProgramGuide {

  private FragmentBuilderModule_BindFragmentProgramGuide() {}

  /**
   * A lookup by V6FragmentProgramGuide.class in the factory map returns this subcomponent's
   * Builder.
   */
  @Binds
  @IntoMap
  @ClassKey(V6FragmentProgramGuide.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      V6FragmentProgramGuideSubcomponent.Builder builder);

  /**
   * Only FragmentModule is installed, so any other binding the fragment needs has to come from the
   * parent graph.
   */
  @Subcomponent(modules = FragmentModule.class)
  public interface V6FragmentProgramGuideSubcomponent extends AndroidInjector<V6FragmentProgramGuide> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<V6FragmentProgramGuide> {}
  }
}

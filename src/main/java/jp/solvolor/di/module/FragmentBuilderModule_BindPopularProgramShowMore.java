/*
 * Registers the injector for V6FragmentPopularProgram; the ShowMore part of the module name does
 * not appear in the key, which is the fragment class.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.V6FragmentPopularProgram;

@Module(subcomponents = FragmentBuilderModule_BindPopularProgramShowMore.V6FragmentPopularProgramSubcomponent.class)
public abstract class FragmentBuilderModule_BindPopularProgramShowMore {

  private FragmentBuilderModule_BindPopularProgramShowMore() {}

  /**
   * A lookup by V6FragmentPopularProgram.class returns this Builder, which then creates the
   * subcomponent for that fragment.
   */
  @Binds
  @IntoMap
  @ClassKey(V6FragmentPopularProgram.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      V6FragmentPopularProgramSubcomponent.Builder builder);

  /**
   * FragmentModule is the only module installed; everything else must be resolvable from the
   * parent graph, or the build fails.
   */
  @Subcomponent(modules = FragmentModule.class)
  public interface V6FragmentPopularProgramSubcomponent extends AndroidInjector<V6FragmentPopularProgram> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<V6FragmentPopularProgram> {}
  }
}

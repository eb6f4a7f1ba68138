/*
 * Registers an AndroidInjector subcomponent for FragmentGenreProgram under its class key.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.FragmentGenreProgram;

@Module(subcomponents = FragmentBuilderModule_BindGenreProgram.FragmentGenreProgramSubcomponent.class)
public abstract class FragmentBuilderModule_BindGenreProgram {

  /**
   * Prevents instances; Dagger reads only the declarations in this module.
   */
  private FragmentBuilderModule_BindGenreProgram() {}

  /**
   * Contributes the subcomponent Builder to the map of injector factories keyed by class.
   */
  @Binds
  @IntoMap
  @ClassKey(FragmentGenreProgram.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      FragmentGenreProgramSubcomponent.Builder builder);

  /**
   * The fragment instance is seeded into this graph alongside FragmentModule's bindings.
   */
  @Subcomponent(modules = FragmentModule.class)
  public interface FragmentGenreProgramSubcomponent extends AndroidInjector<FragmentGenreProgram> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<FragmentGenreProgram> {}
  }
}

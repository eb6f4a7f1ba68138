/*
 * Supplies the injector for FragmentGenreProgramRegisterPersonality's counterpart,
 * FragmentGenreRegisterPersonality: a subcomponent whose Builder is stored under that fragment's
 * class in the injector-factory map.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.FragmentGenreRegisterPersonality;

@Module(subcomponents = FragmentBuilderModule_BindGenreRegisterPersonality.FragmentGenreRegisterPersonalitySubcomponent.class)
public abstract class FragmentBuilderModule_BindGenreRegisterPersonality {

  private FragmentBuilderModule_BindGenreRegisterPersonality() {}

  /**
   * If this entry were absent, requesting an injector for FragmentGenreRegisterPersonality would
   * find no factory under its class key.
   */
  @Binds
  @IntoMap
  @ClassKey(FragmentGenreRegisterPersonality.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      FragmentGenreRegisterPersonalitySubcomponent.Builder builder);

  /**
   * Each subcomponent built here injects exactly one fragment instance, the one passed to create.
   */
  @Subcomponent(modules = FragmentModule.class)
  public interface FragmentGenreRegisterPersonalitySubcomponent extends AndroidInjector<FragmentGenreRegisterPersonality> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<FragmentGenreRegisterPersonality> {}
  }
}

/*
 * Gives V6FragmentEditMyFavoriteProgram its own injector, a subcomponent whose Builder is exposed
 * as the factory for that class.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.V6FragmentEditMyFavoriteProgram;

@Module(subcomponents = FragmentBuilderModule_BindEditMyFavoriteProgram.V6FragmentEditMyFavoriteProgramSubcomponent.class)
public abstract class FragmentBuilderModule_BindEditMyFavoriteProgram {

  private FragmentBuilderModule_BindEditMyFavoriteProgram() {}

  /**
   * The Builder is bound as a wildcard AndroidInjector.Factory, the value type of the class-keyed
   * map. The key is the fragment class, not this method's name.
   */
  @Binds
  @IntoMap
  @ClassKey(V6FragmentEditMyFavoriteProgram.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      V6FragmentEditMyFavoriteProgramSubcomponent.Builder builder);

  @Subcomponent(modules = FragmentModule.class)
  public interface V6FragmentEditMyFavoriteProgramSubcomponent extends AndroidInjector<V6FragmentEditMyFavoriteProgram> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<V6FragmentEditMyFavoriteProgram> {}
  }
}

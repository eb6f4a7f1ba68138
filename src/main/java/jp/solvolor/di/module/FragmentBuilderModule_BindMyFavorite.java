/*
 * Registers the injector for V6FragmentMyFavorite by putting its subcomponent Builder into the
 * class-keyed factory map.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.V6FragmentMyFavorite;

@Module(subcomponents = FragmentBuilderModule_BindMyFavorite.V6FragmentMyFavoriteSubcomponent.class)
public abstract class FragmentBuilderModule_BindMyFavorite {

  private FragmentBuilderModule_BindMyFavorite() {}

  @Binds
  @IntoMap
  @ClassKey(V6FragmentMyFavorite.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      V6FragmentMyFavoriteSubcomponent.Builder builder);

  /**
   * The fragment to inject is seeded into this subcomponent, next to FragmentModule's bindings.
   */
  @Subcomponent(modules = FragmentModule.class)
  public interface V6FragmentMyFavoriteSubcomponent extends AndroidInjector<V6FragmentMyFavorite> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<V6FragmentMyFavorite> {}
  }
}

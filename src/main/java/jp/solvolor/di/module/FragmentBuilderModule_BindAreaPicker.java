/*
 * Registers an injector for V6FragmentArea: the builder of the subcomponent declared below becomes
 * the AndroidInjector.Factory stored under the V6FragmentArea class key.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.V6FragmentArea;

@Module(subcomponents = FragmentBuilderModule_BindAreaPicker.V6FragmentAreaSubcomponent.class)
public abstract class FragmentBuilderModule_BindAreaPicker {

  private FragmentBuilderModule_BindAreaPicker() {}

  @Binds
  @IntoMap
  @ClassKey(V6FragmentArea.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      V6FragmentAreaSubcomponent.Builder builder);

  @Subcomponent(modules = FragmentModule.class)
  public interface V6FragmentAreaSubcomponent extends AndroidInjector<V6FragmentArea> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<V6FragmentArea> {}
  }
}

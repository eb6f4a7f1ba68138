/*
 * Maps V6FragmentHomeDetailProgram to an AndroidInjector factory, namely the Builder of the
 * subcomponent declared in this module.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.V6FragmentHomeDetailProgram;

@Module(subcomponents = FragmentBuilderModule_BindDetailProgram.V6FragmentHomeDetailProgramSubcomponent.class)
public abstract class FragmentBuilderModule_BindDetailProgram {

  /**
   * The module carries only abstract declarations and is never instantiated.
   */
  private FragmentBuilderModule_BindDetailProgram() {}

  @Binds
  @IntoMap
  @ClassKey(V6FragmentHomeDetailProgram.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      V6FragmentHomeDetailProgramSubcomponent.Builder builder);

  /**
   * The fragment's dependencies come from FragmentModule and from the enclosing graph this
   * subcomponent is attached to.
   */
  @Subcomponent(modules = FragmentModule.class)
  public interface V6FragmentHomeDetailProgramSubcomponent extends AndroidInjector<V6FragmentHomeDetailProgram> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<V6FragmentHomeDetailProgram> {}
  }
}

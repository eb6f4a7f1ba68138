/*
 * Registers V6FragmentSearchForm with Dagger Android's injector map. The abstract binding files
 * the subcomponent builder under the fragment's class, so a dispatching injector can build that
 * fragment's graph from FragmentModule.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.V6FragmentSearchForm;

@dagger.Module(
    subcomponents = FragmentBuilderModule_BindSearchForm.V6FragmentSearchFormSubcomponent.class
)

public  abstract class FragmentBuilderModule_BindSearchForm {
  /**
   * Private constructor: the module is used only for its abstract bindings, so no instance is ever
   * made.
   */
  private FragmentBuilderModule_BindSearchForm() {}

  @Binds
  @IntoMap
  @ClassKey(V6FragmentSearchForm.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(V6FragmentSearchFormSubcomponent.Builder builder);

  @Subcomponent(modules = FragmentModule.class)
  public interface V6FragmentSearchFormSubcomponent extends AndroidInjector<V6FragmentSearchForm> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<V6FragmentSearchForm> {}
  }
}

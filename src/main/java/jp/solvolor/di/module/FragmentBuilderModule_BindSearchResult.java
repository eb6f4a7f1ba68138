/*
 * Adds V6FragmentSearchResult to the class-keyed injector map. The entry's value is the builder of
 * a subcomponent that installs FragmentModule, so injection of that fragment resolves against that
 * module.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.V6FragmentSearchResult;

@dagger.Module(
    subcomponents = FragmentBuilderModule_BindSearchResult.V6FragmentSearchResultSubcomponent.class
)

public  abstract class FragmentBuilderModule_BindSearchResult {
  private FragmentBuilderModule_BindSearchResult() {}

  @Binds
  @IntoMap
  @ClassKey(V6FragmentSearchResult.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(V6FragmentSearchResultSubcomponent.Builder builder);

  /**
   * Seeding the fragment through Builder is what lets FragmentModule's
   * provideLookUpSearchResultView return it as the LookUpSearchResultView.
   */
  @Subcomponent(modules = FragmentModule.class)
  public interface V6FragmentSearchResultSubcomponent extends AndroidInjector<V6FragmentSearchResult> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<V6FragmentSearchResult> {}
  }
}

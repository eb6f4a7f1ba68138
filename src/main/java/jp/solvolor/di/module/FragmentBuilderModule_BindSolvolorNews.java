/*
 * Makes V6FragmentSolvolorNews injectable through Dagger Android. The @Binds method puts the
 * subcomponent builder into a map keyed by the fragment class, and a dispatching injector picks it
 * from that map when the fragment is injected.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.V6FragmentSolvolorNews;

@dagger.Module(
    subcomponents = FragmentBuilderModule_BindSolvolorNews.V6FragmentSolvolorNewsSubcomponent.class
)

public  abstract class FragmentBuilderModule_BindSolvolorNews {
  private FragmentBuilderModule_BindSolvolorNews() {}

  /**
   * Dagger keys the entry on the ClassKey rather than on the method name, so two modules binding
   * the same class would collide in the map.
   */
  @Binds
  @IntoMap
  @ClassKey(V6FragmentSolvolorNews.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(V6FragmentSolvolorNewsSubcomponent.Builder builder);

  /**
   * The fragment seeded through the Builder satisfies the SolvolorNewsView binding in
   * FragmentModule.
   */
  @Subcomponent(modules = FragmentModule.class)
  public interface V6FragmentSolvolorNewsSubcomponent extends AndroidInjector<V6FragmentSolvolorNews> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<V6FragmentSolvolorNews> {}
  }
}

/*
 * Places V6FragmentTopic's subcomponent builder in the class-keyed injector map, so injecting that
 * fragment builds a graph from FragmentModule.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.V6FragmentTopic;

@dagger.Module(
    subcomponents = FragmentBuilderModule_BindTopic.V6FragmentTopicSubcomponent.class
)

public  abstract class FragmentBuilderModule_BindTopic {
  private FragmentBuilderModule_BindTopic() {}

  @Binds
  @IntoMap
  @ClassKey(V6FragmentTopic.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(V6FragmentTopicSubcomponent.Builder builder);

  /**
   * The seeded V6FragmentTopic satisfies provideTopicView, which TopicPresenter then receives as
   * its view.
   */
  @Subcomponent(modules = FragmentModule.class)
  public interface V6FragmentTopicSubcomponent extends AndroidInjector<V6FragmentTopic> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<V6FragmentTopic> {}
  }
}

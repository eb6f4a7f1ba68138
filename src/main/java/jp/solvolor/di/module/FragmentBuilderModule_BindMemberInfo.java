/*
 * Registers a subcomponent that injects FragmentMemberInfo and exposes its Builder as the factory
 * keyed by that class.
 */
package jp.solvolor.di.module;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

import jp.solvolor.player.FragmentMemberInfo;

@Module(subcomponents = FragmentBuilderModule_BindMemberInfo.FragmentMemberInfoSubcomponent.class)
public abstract class FragmentBuilderModule_BindMemberInfo {

  private FragmentBuilderModule_BindMemberInfo() {}

  @Binds
  @IntoMap
  @ClassKey(FragmentMemberInfo.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      FragmentMemberInfoSubcomponent.Builder builder);

  /**
   * The bindings are FragmentModule's plus those of the graph that owns this subcomponent.
   */
  @Subcomponent(modules = FragmentModule.class)
  public interface FragmentMemberInfoSubcomponent extends AndroidInjector<FragmentMemberInfo> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<FragmentMemberInfo> {}
  }
}

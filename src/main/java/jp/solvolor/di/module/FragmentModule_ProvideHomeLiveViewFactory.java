/*
 * Obtains the HomeLiveView by passing a V6FragmentLive to FragmentModule.provideHomeLiveView.
 * get() defers to the static provideInstance, which reads the fragment from its provider and calls
 * proxyProvideHomeLiveView. The factory keeps no result, so each get() repeats the lookup.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.HomeLiveContract;
import jp.solvolor.player.V6FragmentLive;

public final class FragmentModule_ProvideHomeLiveViewFactory implements Factory<HomeLiveContract.HomeLiveView> {
  private final FragmentModule module;
  private final Provider<V6FragmentLive> v6FragmentLiveProvider;
  public FragmentModule_ProvideHomeLiveViewFactory(
      FragmentModule module,
      Provider<V6FragmentLive> v6FragmentLiveProvider) {
    this.module = module;
    this.v6FragmentLiveProvider = v6FragmentLiveProvider;
  }

  @Override
  public HomeLiveContract.HomeLiveView get() {
    return provideInstance(module, v6FragmentLiveProvider);
  }

  public static HomeLiveContract.HomeLiveView provideInstance(
      FragmentModule module,
      Provider<V6FragmentLive> v6FragmentLiveProvider) {
    return proxyProvideHomeLiveView(module, v6FragmentLiveProvider.get());
  }

  public static FragmentModule_ProvideHomeLiveViewFactory create(
      FragmentModule module,
      Provider<V6FragmentLive> v6FragmentLiveProvider) {
    // Same effect as calling the constructor with these arguments.
    return new FragmentModule_ProvideHomeLiveViewFactory(module, v6FragmentLiveProvider);
  }

  public static HomeLiveContract.HomeLiveView proxyProvideHomeLiveView(
      FragmentModule instance,
      V6FragmentLive v6FragmentLive) {
    // A null from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideHomeLiveView(v6FragmentLive), "Cannot return null from a non-@Nullable @Provides method");
  }

}

/*
 * Gets the HomeToYouView by handing a V6FragmentToYou to FragmentModule.provideHomeToYouView.
 * get() delegates to the static provideInstance, which reads the fragment from its provider and
 * calls proxyProvideHomeToYouView. Since no result is stored, each get() asks the provider and the
 * module again.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.HomeLiveContract;
import jp.solvolor.player.V6FragmentToYou;

public final class FragmentModule_ProvideHomeToYouViewFactory implements Factory<HomeLiveContract.HomeToYouView> {
  private final FragmentModule module;
  private final Provider<V6FragmentToYou> v6FragmentToYouProvider;
  public FragmentModule_ProvideHomeToYouViewFactory(
      FragmentModule module,
      Provider<V6FragmentToYou> v6FragmentToYouProvider) {
    this.module = module;
    this.v6FragmentToYouProvider = v6FragmentToYouProvider;
  }

  @Override
  public HomeLiveContract.HomeToYouView get() {
    return provideInstance(module, v6FragmentToYouProvider);
  }

  public static HomeLiveContract.HomeToYouView provideInstance(
      FragmentModule module,
      Provider<V6FragmentToYou> v6FragmentToYouProvider) {
    return proxyProvideHomeToYouView(module, v6FragmentToYouProvider.get());
  }

  public static FragmentModule_ProvideHomeToYouViewFactory create(
      FragmentModule module,
      Provider<V6FragmentToYou> v6FragmentToYouProvider) {
    // Same as invoking the constructor with these arguments.
    return new FragmentModule_ProvideHomeToYouViewFactory(module, v6FragmentToYouProvider);
  }

  public static HomeLiveContract.HomeToYouView proxyProvideHomeToYouView(
      FragmentModule instance,
      V6FragmentToYou v6FragmentToYou) {
    // A null result from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideHomeToYouView(v6FragmentToYou), "Cannot return null from a non-@Nullable @Provides method");
  }

}

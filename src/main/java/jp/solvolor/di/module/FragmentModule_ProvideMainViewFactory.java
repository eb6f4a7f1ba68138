/*
 * Provides a MainContract.MainView by resolving an ActCustomSchema and passing it to
 * FragmentModule.provideMainView. get() forwards to the static provideInstance, which fetches the
 * activity and calls proxyProvideMainView, where the result is null-checked. Nothing is cached
 * between calls.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.MainContract;
import jp.solvolor.player.ActCustomSchema;

public final class FragmentModule_ProvideMainViewFactory
    implements Factory<MainContract.MainView> {
  private final FragmentModule module;

  private final Provider<ActCustomSchema> activityProvider;

  /**
   * Stores references. The ActCustomSchema provider is first consulted in get().
   */
  public FragmentModule_ProvideMainViewFactory(
      FragmentModule module, Provider<ActCustomSchema> activityProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public MainContract.MainView get() {
    return provideInstance(module, activityProvider);
  }

  public static MainContract.MainView provideInstance(
      FragmentModule module, Provider<ActCustomSchema> activityProvider) {
    // The activity is resolved fresh on each call from the provider.
    return proxyProvideMainView(module, activityProvider.get());
  }

  public static FragmentModule_ProvideMainViewFactory create(
      FragmentModule module, Provider<ActCustomSchema> activityProvider) {
    return new FragmentModule_ProvideMainViewFactory(module, activityProvider);
  }

  public static MainContract.MainView proxyProvideMainView(
      FragmentModule instance, ActCustomSchema activity) {
    // Throws a NullPointerException with this message if provideMainView returns null.
    return Preconditions.checkNotNull(
        instance.provideMainView(activity),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

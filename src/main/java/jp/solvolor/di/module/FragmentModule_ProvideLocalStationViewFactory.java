/*
 * Yields a LocalStationContract.LocalStationView by resolving an ActCustomSchema from its provider
 * and passing it to FragmentModule.provideLocalStationView. get() goes through the static
 * provideInstance to proxyProvideLocalStationView, where the result is null-checked. The factory
 * holds no produced value, so each get() resolves the activity and calls the module again.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.LocalStationContract;
import jp.solvolor.player.ActCustomSchema;

public final class FragmentModule_ProvideLocalStationViewFactory
    implements Factory<LocalStationContract.LocalStationView> {
  private final FragmentModule module;

  private final Provider<ActCustomSchema> activityProvider;

  public FragmentModule_ProvideLocalStationViewFactory(
      FragmentModule module, Provider<ActCustomSchema> activityProvider) {
    this.module = module;
    this.activityProvider = activityProvider;
  }

  @Override
  public LocalStationContract.LocalStationView get() {
    return provideInstance(module, activityProvider);
  }

  public static LocalStationContract.LocalStationView provideInstance(
      FragmentModule module, Provider<ActCustomSchema> activityProvider) {
    // The provider is consulted at call time, so each call sees whatever the provider currently
    // returns.
    return proxyProvideLocalStationView(module, activityProvider.get());
  }

  public static FragmentModule_ProvideLocalStationViewFactory create(
      FragmentModule module, Provider<ActCustomSchema> activityProvider) {
    return new FragmentModule_ProvideLocalStationViewFactory(module, activityProvider);
  }

  public static LocalStationContract.LocalStationView proxyProvideLocalStationView(
      FragmentModule instance, ActCustomSchema activity) {
    // This turns a null module result into a NullPointerException with the given message.
    return Preconditions.checkNotNull(
        instance.provideLocalStationView(activity),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Supplies an InAppBillingContract.InAppBillingView by taking an ActCustomSchema from its provider
 * and passing it to FragmentModule.provideInAppBillingView. get() delegates to the static
 * provideInstance, which resolves the provider and forwards to proxyProvideInAppBillingView for
 * the null check. No value is kept between calls, so each get() consults the provider and the
 * module afresh.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.InAppBillingContract;
import jp.solvolor.player.ActCustomSchema;

public final class FragmentModule_ProvideInAppBillingViewFactory
    implements Factory<InAppBillingContract.InAppBillingView> {
  private final FragmentModule module;

  private final Provider<ActCustomSchema> actCustomSchemaProvider;

  public FragmentModule_ProvideInAppBillingViewFactory(
      FragmentModule module, Provider<ActCustomSchema> actCustomSchemaProvider) {
    this.module = module;
    this.actCustomSchemaProvider = actCustomSchemaProvider;
  }

  @Override
  public InAppBillingContract.InAppBillingView get() {
    return provideInstance(module, actCustomSchemaProvider);
  }

  public static InAppBillingContract.InAppBillingView provideInstance(
      FragmentModule module, Provider<ActCustomSchema> actCustomSchemaProvider) {
    // The ActCustomSchema is resolved here on each call, not when the factory is constructed or
    // created.
    return proxyProvideInAppBillingView(module, actCustomSchemaProvider.get());
  }

  public static FragmentModule_ProvideInAppBillingViewFactory create(
      FragmentModule module, Provider<ActCustomSchema> actCustomSchemaProvider) {
    return new FragmentModule_ProvideInAppBillingViewFactory(module, actCustomSchemaProvider);
  }

  public static InAppBillingContract.InAppBillingView proxyProvideInAppBillingView(
      FragmentModule instance, ActCustomSchema actCustomSchema) {
    // A null returned by the module method is turned into a NullPointerException carrying this
    // message instead of being passed on.
    return Preconditions.checkNotNull(
        instance.provideInAppBillingView(actCustomSchema),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

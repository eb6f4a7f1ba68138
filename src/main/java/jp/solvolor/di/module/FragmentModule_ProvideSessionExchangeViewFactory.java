/*
 * get hands its stored module and activity provider to provideInstance, which resolves the
 * activity and passes it to proxyProvideSessionExchangeView. That method makes the module call and
 * refuses a null result. create is a static equivalent of the constructor, and the same
 * ActCustomSchema type also fills the session callback in a sibling factory.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.ExchangeSolvolorSessionContract;
import jp.solvolor.player.ActCustomSchema;

/**
 * Exposes the ActCustomSchema activity as ExchangeSolvolorSessionContract.SessionExchangeView
 * through FragmentModule.provideSessionExchangeView.
 */
public final class FragmentModule_ProvideSessionExchangeViewFactory implements Factory<ExchangeSolvolorSessionContract.SessionExchangeView> {
    private final FragmentModule module;

    /**
     * Resolved only inside get, so the activity is looked up at request time rather than when the
     * factory is built.
     */
    private final Provider<ActCustomSchema> activityProvider;

    public FragmentModule_ProvideSessionExchangeViewFactory(FragmentModule module,
                                                            Provider<ActCustomSchema> activityProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
    }

    @Override
    public ExchangeSolvolorSessionContract.SessionExchangeView get() {
        // No result is held, so every call re-queries the provider and reruns the module method.
        return provideInstance(module, activityProvider);
    }

    public static ExchangeSolvolorSessionContract.SessionExchangeView provideInstance(FragmentModule module,
                                                                                    Provider<ActCustomSchema> activityProvider) {
        return proxyProvideSessionExchangeView(module, activityProvider.get());
    }

    public static FragmentModule_ProvideSessionExchangeViewFactory create(FragmentModule module,
                                                                          Provider<ActCustomSchema> activityProvider) {
        return new FragmentModule_ProvideSessionExchangeViewFactory(module, activityProvider);
    }

    public static ExchangeSolvolorSessionContract.SessionExchangeView proxyProvideSessionExchangeView(FragmentModule instance, ActCustomSchema activity) {
        // A null return from the module throws NullPointerException with the quoted message, so
        // get always yields a non-null view.
        return Preconditions.checkNotNull(instance.provideSessionExchangeView(activity), "Cannot return null from a non-@Nullable @Provides method");
    }
}

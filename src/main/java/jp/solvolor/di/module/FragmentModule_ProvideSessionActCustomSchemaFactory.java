/*
 * Supplies the ActCustomSchemaSessionCallback by passing the ActCustomSchema activity, fetched
 * from its provider, to FragmentModule.provideSessionActCustomSchema. get calls provideInstance,
 * which resolves the activity and forwards it to proxyProvideSessionActCustomSchema for the module
 * call and a null check; create is equivalent to the constructor.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.SessionContract;
import jp.solvolor.player.ActCustomSchema;

public final class FragmentModule_ProvideSessionActCustomSchemaFactory implements Factory<SessionContract.ActCustomSchemaSessionCallback> {
    private final FragmentModule module;

    /**
     * Activity source, queried only when get runs; the same activity type also backs the session
     * exchange view factory.
     */
    private final Provider<ActCustomSchema> activityProvider;

    public FragmentModule_ProvideSessionActCustomSchemaFactory(FragmentModule module,
                                                               Provider<ActCustomSchema> activityProvider) {
        this.module = module;
        this.activityProvider = activityProvider;
    }

    @Override
    public SessionContract.ActCustomSchemaSessionCallback get() {
        // Nothing is cached, so repeated calls invoke the module each time.
        return provideInstance(module, activityProvider);
    }

    public static SessionContract.ActCustomSchemaSessionCallback provideInstance(FragmentModule module,
                                                                                 Provider<ActCustomSchema> activityProvider) {
        return proxyProvideSessionActCustomSchema(module, activityProvider.get());
    }

    public static FragmentModule_ProvideSessionActCustomSchemaFactory create(FragmentModule module,
                                                                             Provider<ActCustomSchema> activityProvider) {
        return new FragmentModule_ProvideSessionActCustomSchemaFactory(module, activityProvider);
    }

    public static SessionContract.ActCustomSchemaSessionCallback proxyProvideSessionActCustomSchema(FragmentModule instance, ActCustomSchema activity) {
        // A null callback from the module raises NullPointerException with the quoted message.
        return Preconditions.checkNotNull(instance.provideSessionActCustomSchema(activity), "Cannot return null from a non-@Nullable @Provides method");
    }
}

/*
 * Adapts ApplicationModule.provideApplicationContext to a Provider<Context>. Because the module
 * returns its argument unchanged, get() yields the same Application object that
 * applicationProvider supplies.
 */
package jp.solvolor.di.module;

import android.app.Application;
import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideApplicationContextFactory implements Factory<Context> {
    private final ApplicationModule module;

    private final Provider<Application> applicationProvider;

    public ApplicationModule_ProvideApplicationContextFactory(ApplicationModule module,
            Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Context get() {
        // There is no caching here; the result stays stable only because applicationProvider
        // returns the bound instance.
        return provideInstance(module, applicationProvider);
    }

    public static Context provideInstance(ApplicationModule module,
            Provider<Application> applicationProvider) {
        // The Application is read at call time, not in the constructor, so the factory can be
        // built before the graph is complete.
        return proxyProvideApplicationContext(module, applicationProvider.get());
    }

    public static ApplicationModule_ProvideApplicationContextFactory create(
            ApplicationModule module, Provider<Application> applicationProvider) {
        return new ApplicationModule_ProvideApplicationContextFactory(module, applicationProvider);
    }

    public static Context proxyProvideApplicationContext(ApplicationModule instance,
            Application application) {
        // The module is typed to return non-null, so a null Application ends in
        // NullPointerException here.
        return Preconditions.checkNotNull(instance.provideApplicationContext(application), "Cannot return null from a non-@Nullable @Provides method");
    }
}

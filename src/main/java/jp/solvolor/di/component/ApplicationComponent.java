/*
 * Root Dagger graph at singleton scope. It joins the application, network and activity-builder
 * modules with dagger.android's support injection module, takes the Application through its
 * builder and injects App1.
 */
package jp.solvolor.di.component;

import android.app.Application;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.support.AndroidSupportInjectionModule;

import javax.inject.Singleton;

import jp.solvolor.di.module.ActivityBuilderModule;
import jp.solvolor.di.module.ApplicationModule;
import jp.solvolor.di.module.NetworkModule;
import jp.solvolor.player.App1;

@Component(modules = {ApplicationModule.class,
        NetworkModule.class,
        ActivityBuilderModule.class,
        AndroidSupportInjectionModule.class}) //dagger.support
@Singleton
public interface ApplicationComponent
{

    @Component.Builder
    interface Builder {

        //Binds the Application instance into the graph
        @BindsInstance
        Builder application(Application application);
        /**
         * application(...) has to be called before build(), because the builder rejects a missing
         * bound instance.
         */
        ApplicationComponent build();
    }

    void inject(App1 app);
}

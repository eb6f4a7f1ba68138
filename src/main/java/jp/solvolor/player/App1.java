package jp.solvolor.player;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.work.Configuration;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;

import io.karte.android.KarteApp;

import java.io.IOException;
import java.util.TimeZone;

import javax.inject.Inject;

import jp.solvolor.LibBase.SolvolorServiceConfigManager;
import jp.solvolor.LibClient.SolvolorUIBackground;
import jp.solvolor.LibClient.TreasureDataManager;
import jp.solvolor.LibUtil.HelperEnv;
import jp.solvolor.Player.AppState;
import jp.solvolor.di.component.DaggerApplicationComponent;
import jp.solvolor.player.common.SolvolorMeta1;
import jp.solvolor.player.realm.DbMigration;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.util.MyListUtils;
import app.valnerio.core.BbManager;

/**
 * The Application. It builds the Dagger graph and injects itself, so that activities can be
 * injected through it, and holds what the screens and services share: the UI backend, the main
 * thread handler and the host server configuration.
 */
public class App1 extends Application implements HasActivityInjector, Configuration.Provider {

    /**
     * Shared by every activity and service. Built on first use by prepareBackend, and disposed and
     * set back to null when the app exits.
     */
    public static SolvolorUIBackground ui_backend;

    /**
     * Host server configuration read at launch. Null until GetHostServerUrlTask has fetched it.
     */
    public static SolvolorServiceConfigManager serviceConfigManager;

    public static final TimeZone timezone = TimeZone.getTimeZone("Asia/Tokyo");

    private static Handler handler;

    @Inject
    DispatchingAndroidInjector<Activity> activityDispatchingAndroidInjector;

    @Inject
    MyListUtils myListUtils;

    private AppState app_state;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper());

        RealmOperation.initRealm(this);
        DbMigration.runMigration(this);

        DaggerApplicationComponent.builder().application(this).build().inject(this);
        MyListUtils.setInstance(myListUtils);

        KarteApp.setup(this, "YOUR_KARTE_APP_KEY");

        // The beacon SDK follows the process's start and stop from here on.
        try {
            BbManager.getInstance(this).initialize2("YOUR_BEACON_API_KEY");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityDispatchingAndroidInjector;
    }

    /**
     * WorkManager (the beacon SDK's workers) starts on first use with this configuration.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * Returns the shared backend, building it on first use. freshLaunch makes it ignore the state
     * saved by an earlier run; isReboot is handed to its area authentication.
     */
    public static SolvolorUIBackground prepareBackend(Activity act, boolean freshLaunch, boolean isReboot) {
        if (ui_backend == null) {
            Context context = act.getApplicationContext();
            try {
                ui_backend = new SolvolorUIBackground(context, handler,
                        new SolvolorMeta1(new HelperEnv(context)),
                        freshLaunch, SolvolorMeta1.DEVELOPER_MODE, isReboot, serviceConfigManager);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return ui_backend;
    }

    /**
     * Builds the configuration from the config file fetched from url. GetHostServerUrlTask keeps
     * it in serviceConfigManager once the host list it names has been read too.
     */
    public static SolvolorServiceConfigManager createSolvolorServiceConfigManager(String url, byte[] data) {
        return new SolvolorServiceConfigManager(url, data);
    }

    /**
     * Starts the data management SDK (Treasure Data) for a user who has accepted the terms.
     */
    public void setupDmpSdk() {
        TreasureDataManager.getInstance().initializeSDK(this);
    }

    public AppState getAppState() {
        if (app_state == null) {
            app_state = new AppState(getSharedPreferences("app_state", MODE_PRIVATE));
            app_state.load();
        }
        return app_state;
    }
}

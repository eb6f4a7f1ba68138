package jp.solvolor.presenter;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import jp.solvolor.di.module.NetworkModule;
import jp.solvolor.di.module.NetworkModule_ProvideLoggingInterceptorFactory;
import jp.solvolor.di.module.NetworkModule_ProvideSolvolorHttpClientFactory;
import jp.solvolor.di.module.NetworkModule_ProvidesHttpRetrofitFactory;
import jp.solvolor.di.module.NetworkModule_ProvidesOkHttpClientFactory;
import jp.solvolor.network.SolvolorHttpClient;
import jp.solvolor.repo.ApiRepository;
import server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in server, and an ApiRepository on the HTTP chain that DaggerApplicationComponent
 * builds (logging interceptor, OkHttp, Retrofit, SolvolorHttpClient), pointed at the server.
 */
final class ApiTestSupport {
    private static StandInServer server;

    private ApiTestSupport() {
    }

    static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
        System.setProperty("solvolor.api.base_url", server.baseUrl() + "/api/");
        return server;
    }

    static ApiRepository repository() throws Exception {
        server();
        NetworkModule module = new NetworkModule();
        SolvolorHttpClient client = NetworkModule_ProvideSolvolorHttpClientFactory.create(module,
                NetworkModule_ProvidesHttpRetrofitFactory.create(module,
                        NetworkModule_ProvidesOkHttpClientFactory.create(module,
                                NetworkModule_ProvideLoggingInterceptorFactory.create(module)))).get();
        return new ApiRepository(client);
    }

    /** Runs the main looper until the view has been answered (replies come on the main thread). */
    static void await(BooleanSupplier answered) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!answered.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("the view was not answered");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

package jp.solvolor.presenter;

import jp.solvolor.di.module.NetworkModule;
import jp.solvolor.di.module.NetworkModule_ProvideLoggingInterceptorFactory;
import jp.solvolor.di.module.NetworkModule_ProvideSolvolorHttpClientFactory;
import jp.solvolor.di.module.NetworkModule_ProvidesHttpRetrofitFactory;
import jp.solvolor.di.module.NetworkModule_ProvidesOkHttpClientFactory;
import jp.solvolor.network.SolvolorHttpClient;
import jp.solvolor.repo.ApiRepository;
import server.StandInServer;

/**
 * The stand-in server, and an ApiRepository on the HTTP chain that DaggerApplicationComponent
 * builds (logging interceptor, OkHttp, Retrofit, SolvolorHttpClient), pointed at the server.
 */
final class ApiTestSupport {
    /**
     * Static, so the started server outlives each test in the JVM; null until the first server()
     * call.
     */
    private static StandInServer server;

    private ApiTestSupport() {
    }

    static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
        // Set on every call, not only on start: the server's baseUrl with "/api/" appended.
        System.setProperty("solvolor.api.base_url", server.baseUrl() + "/api/");
        return server;
    }

    static ApiRepository repository() throws Exception {
        server();
        NetworkModule module = new NetworkModule();
        // The Dagger factories are nested from the inside out: logging interceptor into OkHttp,
        // OkHttp into Retrofit, Retrofit into the client. get() on the outermost one builds the
        // whole chain.
        SolvolorHttpClient client = NetworkModule_ProvideSolvolorHttpClientFactory.create(module,
                NetworkModule_ProvidesHttpRetrofitFactory.create(module,
                        NetworkModule_ProvidesOkHttpClientFactory.create(module,
                                NetworkModule_ProvideLoggingInterceptorFactory.create(module)))).get();
        // Each call gives a new repository on a new client; only the server is shared.
        return new ApiRepository(client);
    }
}

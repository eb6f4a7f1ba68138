package jp.solvolor.di.module;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import jp.solvolor.network.SolvolorHttpClient;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The HTTP stack of the app's API: logging interceptor, then OkHttp, then Retrofit, then the
 * SolvolorHttpClient that ApiRepository calls.
 */
@Module
public class NetworkModule {
    /**
     * Base URL of the app's API (the api host of SolvolorMeta1). The system property
     * "solvolor.api.base_url" points it elsewhere, e.g. at the stand-in server on this machine.
     */
    public static final String DEFAULT_BASE_URL = "https://api.service.example/";

    static String baseUrl() {
        return System.getProperty("solvolor.api.base_url", DEFAULT_BASE_URL);
    }

    @Provides
    public HttpLoggingInterceptor provideLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return interceptor;
    }

    @Provides
    public OkHttpClient providesOkHttpClient(HttpLoggingInterceptor loggingInterceptor) {
        return new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();
    }

    @Provides
    public Retrofit providesHttpRetrofit(OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    @Singleton
    @Provides
    public SolvolorHttpClient provideSolvolorHttpClient(Retrofit retrofit) {
        return retrofit.create(SolvolorHttpClient.class);
    }
}

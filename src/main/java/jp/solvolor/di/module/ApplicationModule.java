/*
 * Supplies app-wide objects: an ApiRepository built on the SolvolorHttpClient, one shared
 * MyListUtils built on that repository, and the bound Application exposed as an
 * @ApplicationContext Context.
 */
package jp.solvolor.di.module;

import android.app.Application;
import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import jp.solvolor.di.qualifier.ApplicationContext;
import jp.solvolor.network.SolvolorHttpClient;
import jp.solvolor.player.util.MyListUtils;
import jp.solvolor.repo.ApiRepository;

@Module
public class ApplicationModule
{
    /**
     * Unscoped, so each request builds a new ApiRepository.
     */
    @Provides
    public ApiRepository provideApiRepository(SolvolorHttpClient myOkHttpClient) {
        return new ApiRepository(myOkHttpClient);
    }

    @Singleton
    /*
    Singleton is to avoid creating a new instance everytime MyListUtils is used
     */
    @Provides
    public MyListUtils provideMyListUtils(ApiRepository repo) {
        return new MyListUtils(repo);
    }

    /**
     * Returns the very Application given to ApplicationComponent's builder, typed as Context.
     */
    @Singleton
    @Provides
    @ApplicationContext
    public Context provideApplicationContext(Application application) {
        return application;
    }
}

/*
 * Creates MyListUtils from an ApiRepository supplied by an injected Provider. get pulls a
 * repository from the provider on every call and builds a new MyListUtils each time. create wraps
 * a provider into a factory, and newMyListUtils builds one directly from a repository already in
 * hand.
 */
package jp.solvolor.player.util;

import dagger.internal.Factory;

import javax.inject.Provider;

import jp.solvolor.repo.ApiRepository;

public final class MyListUtils_Factory implements Factory<MyListUtils> {
  private final Provider<ApiRepository> apiRepositoryProvider;

  public MyListUtils_Factory(Provider<ApiRepository> apiRepositoryProvider) {
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public MyListUtils get() {
    return provideInstance(apiRepositoryProvider);
  }

  public static MyListUtils provideInstance(Provider<ApiRepository> apiRepositoryProvider) {
    return new MyListUtils(apiRepositoryProvider.get());
  }

  public static MyListUtils_Factory create(Provider<ApiRepository> apiRepositoryProvider) {
    return new MyListUtils_Factory(apiRepositoryProvider);
  }

  public static MyListUtils newMyListUtils(ApiRepository apiRepository) {
    return new MyListUtils(apiRepository);
  }
}

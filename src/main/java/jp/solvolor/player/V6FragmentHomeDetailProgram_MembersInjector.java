/*
 * Dagger members injector that fills the apiRepository field of an already constructed
 * V6FragmentHomeDetailProgram. create wraps a Provider, and each injectMembers call asks that
 * provider for an ApiRepository and hands it to the static field setter.
 */
package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.repo.ApiRepository;

public final class V6FragmentHomeDetailProgram_MembersInjector implements MembersInjector<V6FragmentHomeDetailProgram> {
  private final Provider<ApiRepository> apiRepositoryProvider;

  public V6FragmentHomeDetailProgram_MembersInjector(Provider<ApiRepository> apiRepositoryProvider) {
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  public static MembersInjector<V6FragmentHomeDetailProgram> create(
      Provider<ApiRepository> apiRepositoryProvider) {
    return new V6FragmentHomeDetailProgram_MembersInjector(apiRepositoryProvider);
  }

  @Override
  public void injectMembers(V6FragmentHomeDetailProgram instance) {
    injectApiRepository(instance, apiRepositoryProvider.get());
  }

  public static void injectApiRepository(V6FragmentHomeDetailProgram instance,
      ApiRepository apiRepository) {
    // Assigns the field directly, so the field must stay accessible from this package for this to
    // compile.
    instance.apiRepository = apiRepository;
  }
}

/*
 * Supplies a V6FragmentArea with its ApiRepository. injectMembers pulls an instance from the
 * provider on each call and passes it to the static injectRepository, which can also be called
 * directly with a ready repository.
 */
package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.repo.ApiRepository;

public final class V6FragmentArea_MembersInjector implements MembersInjector<V6FragmentArea> {
  private final Provider<ApiRepository> repositoryProvider;

  public V6FragmentArea_MembersInjector(Provider<ApiRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<V6FragmentArea> create(Provider<ApiRepository> repositoryProvider) {
    return new V6FragmentArea_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(V6FragmentArea instance) {
    // A new get() on every injection leaves the provider to decide whether fragments share one
    // repository.
    injectRepository(instance, repositoryProvider.get());
  }

  public static void injectRepository(V6FragmentArea instance, ApiRepository repository) {
    instance.repository = repository;
  }
}

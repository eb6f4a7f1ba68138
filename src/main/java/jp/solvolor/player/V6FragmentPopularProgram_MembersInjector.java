/*
 * Sets the presenter on V6FragmentPopularProgram from a provider, taking a fresh provider value on
 * each injectMembers call.
 */
package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.presenter.HomePopularProgramPresenter;

public final class V6FragmentPopularProgram_MembersInjector implements MembersInjector<V6FragmentPopularProgram> {
  private final Provider<HomePopularProgramPresenter> presenterProvider;

  public V6FragmentPopularProgram_MembersInjector(Provider<HomePopularProgramPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<V6FragmentPopularProgram> create(Provider<HomePopularProgramPresenter> presenterProvider) {
    return new V6FragmentPopularProgram_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(V6FragmentPopularProgram instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(V6FragmentPopularProgram instance,
      HomePopularProgramPresenter presenter) {
    // Plain field assignment, so the presenter field must stay accessible from this package.
    instance.presenter = presenter;
  }
}

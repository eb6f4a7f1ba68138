/*
 * Sets FragmentGenreProgram's presenter field from a Provider. injectMembers asks the provider for
 * a presenter on each call and passes it to injectPresenter. injectPresenter is static, so the
 * assignment can also be made with a presenter that already exists.
 */
package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.presenter.GenreProgramPresenter;

public final class FragmentGenreProgram_MembersInjector implements MembersInjector<FragmentGenreProgram> {
  private final Provider<GenreProgramPresenter> presenterProvider;

  public FragmentGenreProgram_MembersInjector(Provider<GenreProgramPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FragmentGenreProgram> create(
      Provider<GenreProgramPresenter> presenterProvider) {
    return new FragmentGenreProgram_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FragmentGenreProgram instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(FragmentGenreProgram instance,
      GenreProgramPresenter presenter) {
    instance.presenter = presenter;
  }
}

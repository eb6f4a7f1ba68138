/*
 * Fills V6FragmentProgramGuide's presenter field. injectMembers asks the provider for a
 * ProgramGuidePresenter on each call and passes it to injectPresenter, which assigns the public
 * field.
 */
package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.presenter.ProgramGuidePresenter;

public final class V6FragmentProgramGuide_MembersInjector implements MembersInjector<V6FragmentProgramGuide> {
  private final Provider<ProgramGuidePresenter> presenterProvider;

  public V6FragmentProgramGuide_MembersInjector(
      Provider<ProgramGuidePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<V6FragmentProgramGuide> create(
      Provider<ProgramGuidePresenter> presenterProvider) {
    return new V6FragmentProgramGuide_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(V6FragmentProgramGuide instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Static, so the field can be set without an injector instance.
   */
  public static void injectPresenter(V6FragmentProgramGuide instance, ProgramGuidePresenter presenter) {
    instance.presenter = presenter;
  }
}

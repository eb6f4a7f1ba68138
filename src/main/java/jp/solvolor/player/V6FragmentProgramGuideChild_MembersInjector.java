/*
 * Fills V6FragmentProgramGuideChild's presenter field. injectMembers asks the provider for a
 * presenter on every call and assigns it through injectPresenter, which writes the public field
 * directly.
 */
package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.presenter.ProgramGuideChildPresenter;

public final class V6FragmentProgramGuideChild_MembersInjector implements MembersInjector<V6FragmentProgramGuideChild> {
  private final Provider<ProgramGuideChildPresenter> presenterProvider;

  public V6FragmentProgramGuideChild_MembersInjector(
      Provider<ProgramGuideChildPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<V6FragmentProgramGuideChild> create(
      Provider<ProgramGuideChildPresenter> presenterProvider) {
    return new V6FragmentProgramGuideChild_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(V6FragmentProgramGuideChild instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Static, so the field can be set without an injector instance; it only assigns and checks
   * nothing.
   */
  public static void injectPresenter(V6FragmentProgramGuideChild instance, ProgramGuideChildPresenter presenter) {
    instance.presenter = presenter;
  }
}

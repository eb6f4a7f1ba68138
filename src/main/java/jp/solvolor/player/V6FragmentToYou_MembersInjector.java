/*
 * Sets the fragment's presenter field for Dagger: injectMembers asks the provider for a presenter
 * and writes it straight to the public field through injectPresenter.
 */
package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.presenter.HomeToYouPresenter;

public final class V6FragmentToYou_MembersInjector implements MembersInjector<V6FragmentToYou> {
  private final Provider<HomeToYouPresenter> presenterProvider;

  public V6FragmentToYou_MembersInjector(Provider<HomeToYouPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<V6FragmentToYou> create(
      Provider<HomeToYouPresenter> presenterProvider) {
    return new V6FragmentToYou_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(V6FragmentToYou instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Direct assignment is why the fragment's presenter field must stay non-private.
   */
  public static void injectPresenter(
      V6FragmentToYou instance, HomeToYouPresenter presenter) {
    instance.presenter = presenter;
  }
}

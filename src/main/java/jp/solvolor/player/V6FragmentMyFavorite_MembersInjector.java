/*
 * Sets the presenter field of a V6FragmentMyFavorite, taking a value from the given Provider on
 * each injectMembers call.
 */
package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.presenter.MyFavoritePresenter;

public final class V6FragmentMyFavorite_MembersInjector implements MembersInjector<V6FragmentMyFavorite> {
  private final Provider<MyFavoritePresenter> presenterProvider;

  public V6FragmentMyFavorite_MembersInjector(Provider<MyFavoritePresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<V6FragmentMyFavorite> create(
      Provider<MyFavoritePresenter> presenterProvider) {
    return new V6FragmentMyFavorite_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(V6FragmentMyFavorite instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Static, so a presenter can be assigned without an injector instance. It writes the field with
   * no null check.
   */
  public static void injectPresenter(V6FragmentMyFavorite instance, MyFavoritePresenter presenter) {
    instance.presenter = presenter;
  }
}

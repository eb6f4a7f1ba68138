package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.presenter.HomeSolvolorNewsPresenter;

/**
 * Assigns the presenter field of V6FragmentSolvolorNews, fetching a value from the provider on each
 * injectMembers call.
 */
@SuppressWarnings("ALL")
public final class V6FragmentSolvolorNews_MembersInjector implements MembersInjector<V6FragmentSolvolorNews> {
  private final Provider<HomeSolvolorNewsPresenter> presenterProvider;

  public V6FragmentSolvolorNews_MembersInjector(Provider<HomeSolvolorNewsPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<V6FragmentSolvolorNews> create(
      Provider<HomeSolvolorNewsPresenter> presenterProvider) {
    return new V6FragmentSolvolorNews_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(V6FragmentSolvolorNews instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(V6FragmentSolvolorNews instance,
      HomeSolvolorNewsPresenter presenter) {
    // This writes the field directly, so presenter must stay non-private.
    instance.presenter = presenter;
  }
}

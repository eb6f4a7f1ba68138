package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.presenter.SearchHotWordPresenter;

/**
 * Assigns the presenter field of V6FragmentSearchForm, fetching a value from the provider on each
 * injectMembers call.
 */
@SuppressWarnings("ALL")
public final class V6FragmentSearchForm_MembersInjector implements MembersInjector<V6FragmentSearchForm> {
  private final Provider<SearchHotWordPresenter> presenterProvider;

  public V6FragmentSearchForm_MembersInjector(
      Provider<SearchHotWordPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<V6FragmentSearchForm> create(
      Provider<SearchHotWordPresenter> presenterProvider) {
    return new V6FragmentSearchForm_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(V6FragmentSearchForm instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(V6FragmentSearchForm instance,
      SearchHotWordPresenter presenter) {
    // This writes the field directly, so presenter must stay non-private.
    instance.presenter = presenter;
  }
}

/*
 * Sets the fragment's presenter field from a provider. create and the constructor only store the
 * provider; each injectMembers call asks it for a presenter and passes that to injectPresenter,
 * which writes the public field directly, so the field has to stay non-private.
 */
package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.presenter.TopicPresenter;

public final class V6FragmentTopic_MembersInjector implements MembersInjector<V6FragmentTopic> {
  private final Provider<TopicPresenter> presenterProvider;

  public V6FragmentTopic_MembersInjector(Provider<TopicPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<V6FragmentTopic> create(
      Provider<TopicPresenter> presenterProvider) {
    return new V6FragmentTopic_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(V6FragmentTopic instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(V6FragmentTopic instance, TopicPresenter presenter) {
    instance.presenter = presenter;
  }
}

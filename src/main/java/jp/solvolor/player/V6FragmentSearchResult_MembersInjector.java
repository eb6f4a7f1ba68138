/*
 * A Dagger members injector for V6FragmentSearchResult. It holds a provider of
 * LookUpResultPresenter and writes a presenter into the fragment's package-visible presenter
 * field.
 */
package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.presenter.LookUpResultPresenter;

public final class V6FragmentSearchResult_MembersInjector implements MembersInjector<V6FragmentSearchResult> {
  private final Provider<LookUpResultPresenter> presenterProvider;

  public V6FragmentSearchResult_MembersInjector(Provider<LookUpResultPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<V6FragmentSearchResult> create(
      Provider<LookUpResultPresenter> presenterProvider) {
    return new V6FragmentSearchResult_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(V6FragmentSearchResult instance) {
    // Calls the provider on every injection, so each injected instance gets whatever that provider
    // returns at that moment. The static injectPresenter can also be called directly with a
    // presenter already in hand.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(V6FragmentSearchResult instance,
      LookUpResultPresenter presenter) {
    instance.presenter = presenter;
  }
}

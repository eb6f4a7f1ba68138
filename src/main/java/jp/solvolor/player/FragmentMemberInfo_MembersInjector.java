/*
 * Fills FragmentMemberInfo's presenter field from a Dagger provider each time injectMembers runs;
 * the static injectPresenter assigns a given presenter directly.
 */
package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.presenter.SessionMemberInfoPresenter;

public final class FragmentMemberInfo_MembersInjector implements MembersInjector<FragmentMemberInfo> {
  private final Provider<SessionMemberInfoPresenter> presenterProvider;

  public FragmentMemberInfo_MembersInjector(
      Provider<SessionMemberInfoPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FragmentMemberInfo> create(
      Provider<SessionMemberInfoPresenter> presenterProvider) {
    return new FragmentMemberInfo_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FragmentMemberInfo instance) {
    // The provider is asked on every call, so whether instances share a presenter depends on the
    // provider's scope.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(FragmentMemberInfo instance,
      SessionMemberInfoPresenter presenter) {
    instance.presenter = presenter;
  }
}

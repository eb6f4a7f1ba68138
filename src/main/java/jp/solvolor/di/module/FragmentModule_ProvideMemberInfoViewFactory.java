/*
 * Produces a SessionContract.MemberInfoSessionCallback, not a view type, by resolving a
 * FragmentMemberInfo and passing it to FragmentModule.provideMemberInfoView. get() goes through
 * the static provideInstance, which unwraps the provider, to proxyProvideMemberInfoView, which
 * calls the module and rejects null. No callback is kept, so each get() asks the provider and the
 * module again.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.SessionContract;
import jp.solvolor.player.FragmentMemberInfo;

public final class FragmentModule_ProvideMemberInfoViewFactory
    implements Factory<SessionContract.MemberInfoSessionCallback> {
  private final FragmentModule module;

  private final Provider<FragmentMemberInfo> fragmentMemberInfoProvider;

  /**
   * Keeps the module and provider only. The FragmentMemberInfo is not requested until get().
   */
  public FragmentModule_ProvideMemberInfoViewFactory(
      FragmentModule module, Provider<FragmentMemberInfo> fragmentMemberInfoProvider) {
    this.module = module;
    this.fragmentMemberInfoProvider = fragmentMemberInfoProvider;
  }

  @Override
  public SessionContract.MemberInfoSessionCallback get() {
    return provideInstance(module, fragmentMemberInfoProvider);
  }

  public static SessionContract.MemberInfoSessionCallback provideInstance(
      FragmentModule module, Provider<FragmentMemberInfo> fragmentMemberInfoProvider) {
    // The FragmentMemberInfo is fetched on every call, and whatever it is becomes the module's
    // sole argument.
    return proxyProvideMemberInfoView(module, fragmentMemberInfoProvider.get());
  }

  public static FragmentModule_ProvideMemberInfoViewFactory create(
      FragmentModule module, Provider<FragmentMemberInfo> fragmentMemberInfoProvider) {
    return new FragmentModule_ProvideMemberInfoViewFactory(module, fragmentMemberInfoProvider);
  }

  public static SessionContract.MemberInfoSessionCallback proxyProvideMemberInfoView(
      FragmentModule instance, FragmentMemberInfo fragmentMemberInfo) {
    // A null callback from the module triggers a NullPointerException with this message instead of
    // being returned.
    return Preconditions.checkNotNull(
        instance.provideMemberInfoView(fragmentMemberInfo),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

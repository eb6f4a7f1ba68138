/*
 * Supplies a MyFavoriteProgramContract.MyFavoriteView by resolving a V6FragmentMyFavorite from its
 * provider and handing it to FragmentModule.provideMyFavoriteView. get() delegates to the static
 * provideInstance, which fetches the V6FragmentMyFavorite and calls proxyProvideMyFavoriteView for
 * the module call and null check. The factory retains no result, so each get() repeats the
 * provider lookup and module call, and create is the same as calling the constructor.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.MyFavoriteProgramContract;
import jp.solvolor.player.V6FragmentMyFavorite;

public final class FragmentModule_ProvideMyFavoriteViewFactory
    implements Factory<MyFavoriteProgramContract.MyFavoriteView> {
  private final FragmentModule module;

  private final Provider<V6FragmentMyFavorite> v6FragmentMyFavoriteProvider;

  /**
   * Stores references only. The V6FragmentMyFavorite is resolved later, inside get().
   */
  public FragmentModule_ProvideMyFavoriteViewFactory(
      FragmentModule module, Provider<V6FragmentMyFavorite> v6FragmentMyFavoriteProvider) {
    this.module = module;
    this.v6FragmentMyFavoriteProvider = v6FragmentMyFavoriteProvider;
  }

  @Override
  public MyFavoriteProgramContract.MyFavoriteView get() {
    return provideInstance(module, v6FragmentMyFavoriteProvider);
  }

  public static MyFavoriteProgramContract.MyFavoriteView provideInstance(
      FragmentModule module, Provider<V6FragmentMyFavorite> v6FragmentMyFavoriteProvider) {
    // The V6FragmentMyFavorite provider is queried on each call, not once when the factory is
    // built.
    return proxyProvideMyFavoriteView(module, v6FragmentMyFavoriteProvider.get());
  }

  public static FragmentModule_ProvideMyFavoriteViewFactory create(
      FragmentModule module, Provider<V6FragmentMyFavorite> v6FragmentMyFavoriteProvider) {
    return new FragmentModule_ProvideMyFavoriteViewFactory(module, v6FragmentMyFavoriteProvider);
  }

  public static MyFavoriteProgramContract.MyFavoriteView proxyProvideMyFavoriteView(
      FragmentModule instance, V6FragmentMyFavorite v6FragmentMyFavorite) {
    // If provideMyFavoriteView returns null, this throws a NullPointerException with the given
    // message, so a non-null view is guaranteed to callers.
    return Preconditions.checkNotNull(
        instance.provideMyFavoriteView(v6FragmentMyFavorite),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

/*
 * Generated factory that exposes a V6FragmentEditMyFavoriteProgram as EditMyFavoriteView. get()
 * fetches the fragment from its provider through provideInstance, then
 * proxyProvideEditMyFavoriteView hands it to FragmentModule.provideEditMyFavoriteView and checks
 * the result for null. Each call asks the fragment provider again and keeps no result.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.EditMyFavoriteProgramContract;
import jp.solvolor.player.V6FragmentEditMyFavoriteProgram;

public final class FragmentModule_ProvideEditMyFavoriteViewFactory implements Factory<EditMyFavoriteProgramContract.EditMyFavoriteView> {
  private final FragmentModule module;

  /**
   * Supplies the fragment; inside a subcomponent this is typically the seeded instance, so
   * repeated calls yield the same object.
   */
  private final Provider<V6FragmentEditMyFavoriteProgram> v6FragmentEditMyFavoriteProgramProvider;

  public FragmentModule_ProvideEditMyFavoriteViewFactory(FragmentModule module,
      Provider<V6FragmentEditMyFavoriteProgram> v6FragmentEditMyFavoriteProgramProvider) {
    this.module = module;
    this.v6FragmentEditMyFavoriteProgramProvider = v6FragmentEditMyFavoriteProgramProvider;
  }

  @Override
  public EditMyFavoriteProgramContract.EditMyFavoriteView get() {
    return provideInstance(module, v6FragmentEditMyFavoriteProgramProvider);
  }

  public static EditMyFavoriteProgramContract.EditMyFavoriteView provideInstance(FragmentModule module,
      Provider<V6FragmentEditMyFavoriteProgram> v6FragmentEditMyFavoriteProgramProvider) {
    // The fragment is fetched at call time rather than at construction, so building the factory
    // before the fragment exists is fine.
    return proxyProvideEditMyFavoriteView(module, v6FragmentEditMyFavoriteProgramProvider.get());
  }

  public static FragmentModule_ProvideEditMyFavoriteViewFactory create(FragmentModule module,
      Provider<V6FragmentEditMyFavoriteProgram> v6FragmentEditMyFavoriteProgramProvider) {
    // Only stores its arguments; no provider is queried until get() runs.
    return new FragmentModule_ProvideEditMyFavoriteViewFactory(module, v6FragmentEditMyFavoriteProgramProvider);
  }

  public static EditMyFavoriteProgramContract.EditMyFavoriteView proxyProvideEditMyFavoriteView(FragmentModule instance,
      V6FragmentEditMyFavoriteProgram v6FragmentEditMyFavoriteProgram) {
    // The module method only narrows the fragment's type, so a null can arise only if the fragment
    // provider supplied one, and it is rejected here.
    return Preconditions.checkNotNull(instance.provideEditMyFavoriteView(v6FragmentEditMyFavoriteProgram), "Cannot return null from a non-@Nullable @Provides method");
  }
}

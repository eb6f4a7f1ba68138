/*
 * Supplies a LookUpContract.LookUpSearchResultView by resolving a V6FragmentSearchResult from its
 * provider and passing it to FragmentModule.provideLookUpSearchResultView. get() calls the static
 * provideInstance, which fetches the V6FragmentSearchResult and forwards to
 * proxyProvideLookUpSearchResultView, where the module result is null-checked. Because no result
 * is stored, each get() asks the provider and the module again, and create is the same as calling
 * the constructor.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.LookUpContract;
import jp.solvolor.player.V6FragmentSearchResult;

public final class FragmentModule_ProvideLookUpSearchResultViewFactory
    implements Factory<LookUpContract.LookUpSearchResultView> {
  private final FragmentModule module;

  private final Provider<V6FragmentSearchResult> v6FragmentSearchResultProvider;

  /**
   * Stores the module and provider only. The V6FragmentSearchResult is not requested until get().
   */
  public FragmentModule_ProvideLookUpSearchResultViewFactory(
      FragmentModule module, Provider<V6FragmentSearchResult> v6FragmentSearchResultProvider) {
    this.module = module;
    this.v6FragmentSearchResultProvider = v6FragmentSearchResultProvider;
  }

  @Override
  public LookUpContract.LookUpSearchResultView get() {
    return provideInstance(module, v6FragmentSearchResultProvider);
  }

  public static LookUpContract.LookUpSearchResultView provideInstance(
      FragmentModule module, Provider<V6FragmentSearchResult> v6FragmentSearchResultProvider) {
    // The V6FragmentSearchResult is fetched on every call rather than once per factory.
    return proxyProvideLookUpSearchResultView(module, v6FragmentSearchResultProvider.get());
  }

  public static FragmentModule_ProvideLookUpSearchResultViewFactory create(
      FragmentModule module, Provider<V6FragmentSearchResult> v6FragmentSearchResultProvider) {
    return new FragmentModule_ProvideLookUpSearchResultViewFactory(
        module, v6FragmentSearchResultProvider);
  }

  public static LookUpContract.LookUpSearchResultView proxyProvideLookUpSearchResultView(
      FragmentModule instance, V6FragmentSearchResult v6FragmentSearchResult) {
    // Rejects a null module result with a NullPointerException carrying this message, so callers
    // can rely on a non-null view.
    return Preconditions.checkNotNull(
        instance.provideLookUpSearchResultView(v6FragmentSearchResult),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

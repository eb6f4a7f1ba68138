/*
 * The instance get() does no work of its own: it hands the module and the fragment provider to the
 * static provideInstance. provideInstance reads the fragment and calls
 * proxyProvideHomeSolvolorNewsView. There, the module's result is checked for null before it is
 * returned.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.player.V6FragmentSolvolorNews;

/**
 * Supplies the SolvolorNewsView by passing a V6FragmentSolvolorNews to the module. Each get() calls
 * provideHomeSolvolorNewsView again.
 */
public final class FragmentModule_ProvideHomeSolvolorNewsViewFactory implements Factory<SolvolorNewsContract.SolvolorNewsView> {
  private final FragmentModule module;
  /**
   * Kept as a Provider so the fragment is fetched at each get(), rather than once when the factory
   * is made.
   */
  private final Provider<V6FragmentSolvolorNews> v6FragmentSolvolorNewsProvider;
  public FragmentModule_ProvideHomeSolvolorNewsViewFactory(
      FragmentModule module,
      Provider<V6FragmentSolvolorNews> v6FragmentSolvolorNewsProvider) {
    this.module = module;
    this.v6FragmentSolvolorNewsProvider = v6FragmentSolvolorNewsProvider;
  }

  @Override
  public SolvolorNewsContract.SolvolorNewsView get() {
    return provideInstance(module, v6FragmentSolvolorNewsProvider);
  }

  public static SolvolorNewsContract.SolvolorNewsView provideInstance(
      FragmentModule module,
      Provider<V6FragmentSolvolorNews> v6FragmentSolvolorNewsProvider) {
    // Callable without a factory instance, given a module and a fragment provider.
    return proxyProvideHomeSolvolorNewsView(module, v6FragmentSolvolorNewsProvider.get());
  }

  public static FragmentModule_ProvideHomeSolvolorNewsViewFactory create(
      FragmentModule module,
      Provider<V6FragmentSolvolorNews> v6FragmentSolvolorNewsProvider) {
    return new FragmentModule_ProvideHomeSolvolorNewsViewFactory(module, v6FragmentSolvolorNewsProvider);
  }

  public static SolvolorNewsContract.SolvolorNewsView proxyProvideHomeSolvolorNewsView(
      FragmentModule instance,
      V6FragmentSolvolorNews v6FragmentSolvolorNews) {
    // When the module returns null, a NullPointerException with this message is thrown instead.
    return Preconditions.checkNotNull(instance.provideHomeSolvolorNewsView(v6FragmentSolvolorNews), "Cannot return null from a non-@Nullable @Provides method");
  }

}

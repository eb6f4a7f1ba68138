/*
 * Yields a HomePopularProgramView from a V6FragmentPopularProgram via
 * FragmentModule.provideHomePopularProgramShowMoreView. get() forwards to the static
 * provideInstance. That method takes the fragment from its provider and passes it, with the
 * module, to proxyProvideHomePopularProgramShowMoreView. Each get() runs that path again, as no
 * view is stored.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.HomePopularProgramContract;
import jp.solvolor.player.V6FragmentPopularProgram;

/**
 * The product type is HomePopularProgramView, though the module method it calls is
 * provideHomePopularProgramShowMoreView.
 */
public final class FragmentModule_ProvideHomePopularProgramShowMoreViewFactory implements Factory<HomePopularProgramContract.HomePopularProgramView> {
  private final FragmentModule module;
  private final Provider<V6FragmentPopularProgram> v6FragmentPopularProgramProvider;
  public FragmentModule_ProvideHomePopularProgramShowMoreViewFactory(
      FragmentModule module,
      Provider<V6FragmentPopularProgram> v6FragmentPopularProgramProvider) {
    this.module = module;
    this.v6FragmentPopularProgramProvider = v6FragmentPopularProgramProvider;
  }

  @Override
  public HomePopularProgramContract.HomePopularProgramView get() {
    return provideInstance(module, v6FragmentPopularProgramProvider);
  }

  public static HomePopularProgramContract.HomePopularProgramView provideInstance(
      FragmentModule module,
      Provider<V6FragmentPopularProgram> v6FragmentPopularProgramProvider) {
    return proxyProvideHomePopularProgramShowMoreView(module, v6FragmentPopularProgramProvider.get());
  }

  public static FragmentModule_ProvideHomePopularProgramShowMoreViewFactory create(
      FragmentModule module,
      Provider<V6FragmentPopularProgram> v6FragmentPopularProgramProvider) {
    return new FragmentModule_ProvideHomePopularProgramShowMoreViewFactory(module, v6FragmentPopularProgramProvider);
  }

  public static HomePopularProgramContract.HomePopularProgramView proxyProvideHomePopularProgramShowMoreView(
      FragmentModule instance,
      V6FragmentPopularProgram v6FragmentPopularProgram) {
    // The module's result passes through unchanged unless it is null, in which case a
    // NullPointerException with this message is thrown.
    return Preconditions.checkNotNull(instance.provideHomePopularProgramShowMoreView(v6FragmentPopularProgram), "Cannot return null from a non-@Nullable @Provides method");
  }

}

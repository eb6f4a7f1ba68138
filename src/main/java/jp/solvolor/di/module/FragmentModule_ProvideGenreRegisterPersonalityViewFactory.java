/*
 * Turns a FragmentGenreRegisterPersonality into the GenreRegisterPersonalityView that
 * FragmentModule.provideGenreRegisterPersonalityView returns. The instance get() only delegates to
 * the static provideInstance. That method pulls the fragment from its provider and passes it, with
 * the module, to proxyProvideGenreRegisterPersonalityView. Because nothing is stored between
 * calls, the fragment provider and the module method run on every get().
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.GenreRegisterPersonalityContract;
import jp.solvolor.player.FragmentGenreRegisterPersonality;

public final class FragmentModule_ProvideGenreRegisterPersonalityViewFactory implements Factory<GenreRegisterPersonalityContract.GenreRegisterPersonalityView> {
  private final FragmentModule module;
  /**
   * Held as a Provider rather than a fragment, so the fragment is looked up at each get(), not
   * when the factory is built.
   */
  private final Provider<FragmentGenreRegisterPersonality> fragmentGenreRegisterPersonalityProvider;
  public FragmentModule_ProvideGenreRegisterPersonalityViewFactory(
      FragmentModule module,
      Provider<FragmentGenreRegisterPersonality> fragmentGenreRegisterPersonalityProvider) {
    this.module = module;
    this.fragmentGenreRegisterPersonalityProvider = fragmentGenreRegisterPersonalityProvider;
  }

  @Override
  public GenreRegisterPersonalityContract.GenreRegisterPersonalityView get() {
    return provideInstance(module, fragmentGenreRegisterPersonalityProvider);
  }

  public static GenreRegisterPersonalityContract.GenreRegisterPersonalityView provideInstance(
      FragmentModule module,
      Provider<FragmentGenreRegisterPersonality> fragmentGenreRegisterPersonalityProvider) {
    return proxyProvideGenreRegisterPersonalityView(module, fragmentGenreRegisterPersonalityProvider.get());
  }

  public static FragmentModule_ProvideGenreRegisterPersonalityViewFactory create(
      FragmentModule module,
      Provider<FragmentGenreRegisterPersonality> fragmentGenreRegisterPersonalityProvider) {
    return new FragmentModule_ProvideGenreRegisterPersonalityViewFactory(module, fragmentGenreRegisterPersonalityProvider);
  }

  public static GenreRegisterPersonalityContract.GenreRegisterPersonalityView proxyProvideGenreRegisterPersonalityView(
      FragmentModule instance,
      FragmentGenreRegisterPersonality fragmentGenreRegisterPersonality) {
    // checkNotNull throws a NullPointerException with the given message when the module returns
    // null; otherwise the module's value is returned unchanged.
    return Preconditions.checkNotNull(instance.provideGenreRegisterPersonalityView(fragmentGenreRegisterPersonality), "Cannot return null from a non-@Nullable @Provides method");
  }

}

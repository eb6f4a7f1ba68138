/*
 * Supplies the GenreProgramView by handing a FragmentGenreProgram to
 * FragmentModule.provideGenreProgramView and returning what the module gives back. get() forwards
 * to the static provideInstance, which reads the fragment from its provider and calls
 * proxyProvideGenreProgramView. No result is kept, so every get() asks the provider and the module
 * anew.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.GenreProgramContract;
import jp.solvolor.player.FragmentGenreProgram;

public final class FragmentModule_ProvideGenreProgramViewFactory implements Factory<GenreProgramContract.GenreProgramView> {
  private final FragmentModule module;
  private final Provider<FragmentGenreProgram> fragmentGenreProgramProvider;
  public FragmentModule_ProvideGenreProgramViewFactory(
      FragmentModule module,
      Provider<FragmentGenreProgram> fragmentGenreProgramProvider) {
    this.module = module;
    this.fragmentGenreProgramProvider = fragmentGenreProgramProvider;
  }

  @Override
  public GenreProgramContract.GenreProgramView get() {
    return provideInstance(module, fragmentGenreProgramProvider);
  }

  public static GenreProgramContract.GenreProgramView provideInstance(
      FragmentModule module,
      Provider<FragmentGenreProgram> fragmentGenreProgramProvider) {
    return proxyProvideGenreProgramView(module, fragmentGenreProgramProvider.get());
  }

  public static FragmentModule_ProvideGenreProgramViewFactory create(
      FragmentModule module,
      Provider<FragmentGenreProgram> fragmentGenreProgramProvider) {
    // create only wraps the constructor; the returned factory holds the same module and provider
    // references passed in.
    return new FragmentModule_ProvideGenreProgramViewFactory(module, fragmentGenreProgramProvider);
  }

  public static GenreProgramContract.GenreProgramView proxyProvideGenreProgramView(
      FragmentModule instance,
      FragmentGenreProgram fragmentGenreProgram) {
    // If the module returns null, checkNotNull throws a NullPointerException with this message, so
    // callers of get() never see null.
    return Preconditions.checkNotNull(instance.provideGenreProgramView(fragmentGenreProgram), "Cannot return null from a non-@Nullable @Provides method");
  }

}

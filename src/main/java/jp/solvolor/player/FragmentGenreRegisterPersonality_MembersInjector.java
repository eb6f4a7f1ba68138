package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.presenter.GenreRegisterPresenter;

/**
 * Puts the GenreRegisterPresenter into FragmentGenreRegisterPersonality's public presenter field.
 */
public final class FragmentGenreRegisterPersonality_MembersInjector implements MembersInjector<FragmentGenreRegisterPersonality> {
  private final Provider<GenreRegisterPresenter> presenterProvider;

  public FragmentGenreRegisterPersonality_MembersInjector(
      Provider<GenreRegisterPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FragmentGenreRegisterPersonality> create(
      Provider<GenreRegisterPresenter> presenterProvider) {
    return new FragmentGenreRegisterPersonality_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FragmentGenreRegisterPersonality instance) {
    // Takes a fresh value from the provider on each call, then delegates to the static setter.
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Writes the field directly, which is why the fragment keeps presenter public.
   */
  public static void injectPresenter(FragmentGenreRegisterPersonality instance,
      GenreRegisterPresenter presenter) {
    instance.presenter = presenter;
  }
}

/*
 * Fills the edit-favorite fragment's presenter field with an instance taken from a provider.
 * injectMembers gets an instance from the provider on every call and passes it to the static
 * injectPresenter, which only assigns it. The field is therefore set only when injection runs, and
 * it must be reachable from this package.
 */
package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.presenter.EditMyFavoriteProgramPresenter;

public final class V6FragmentEditMyFavoriteProgram_MembersInjector implements MembersInjector<V6FragmentEditMyFavoriteProgram> {
    private final Provider<EditMyFavoriteProgramPresenter> presenterProvider;

    public V6FragmentEditMyFavoriteProgram_MembersInjector(Provider<EditMyFavoriteProgramPresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<V6FragmentEditMyFavoriteProgram> create(
            Provider<EditMyFavoriteProgramPresenter> presenterProvider) {
        return new V6FragmentEditMyFavoriteProgram_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(V6FragmentEditMyFavoriteProgram instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(V6FragmentEditMyFavoriteProgram instance,
                                       EditMyFavoriteProgramPresenter presenter) {
        instance.presenter = presenter;
    }
}

/*
 * Sets V6FragmentLive.presenter from a Provider. injectMembers asks the provider for a
 * HomeLivePresenter on each call and assigns it through injectPresenter, which can also be called
 * directly with a presenter already in hand. create only wraps the constructor.
 */
package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.presenter.HomeLivePresenter;

public final class V6FragmentLive_MembersInjector
    implements MembersInjector<V6FragmentLive> {
    private final Provider<HomeLivePresenter> presenterProvider;

    public V6FragmentLive_MembersInjector(
        Provider<HomeLivePresenter> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<V6FragmentLive> create(
        Provider<HomeLivePresenter> presenterProvider) {
        return new V6FragmentLive_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(V6FragmentLive instance) {
        injectPresenter(instance, presenterProvider.get());
    }

    public static void injectPresenter(V6FragmentLive instance,
            HomeLivePresenter presenter) {
        instance.presenter = presenter;
    }
}

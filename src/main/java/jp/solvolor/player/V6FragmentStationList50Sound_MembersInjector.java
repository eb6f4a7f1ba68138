/*
 * Fills the fragment's presenter field. injectMembers asks presenterProvider for an instance and
 * passes it to injectPresenter, which writes the public field directly. The constructor and create
 * only store the provider. Each injectMembers call fetches from the provider again, so whether
 * fragments share a presenter depends on how the provider is scoped.
 */
package jp.solvolor.player;

import dagger.MembersInjector;

import javax.inject.Provider;

import jp.solvolor.presenter.StationList50SoundPresenter;

public final class V6FragmentStationList50Sound_MembersInjector implements MembersInjector<V6FragmentStationList50Sound> {
  private final Provider<StationList50SoundPresenter> presenterProvider;

  public V6FragmentStationList50Sound_MembersInjector(
      Provider<StationList50SoundPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<V6FragmentStationList50Sound> create(
      Provider<StationList50SoundPresenter> presenterProvider) {
    return new V6FragmentStationList50Sound_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(V6FragmentStationList50Sound instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(V6FragmentStationList50Sound instance,
      StationList50SoundPresenter presenter) {
    instance.presenter = presenter;
  }
}

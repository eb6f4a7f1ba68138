/*
 * Sets six fields of an ActCustomSchema from six providers: the Fragment
 * DispatchingAndroidInjector and the main, session-exchange, local-station, in-app-billing login
 * and session presenters. injectMembers calls get() on each provider in that order and passes the
 * result to a static setter that writes the field directly, so the fields must be visible from
 * this package and no setter or null check of ActCustomSchema is involved.
 */
package jp.solvolor.player;

import androidx.fragment.app.Fragment;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

import jp.solvolor.presenter.ExchangeSolvolorSessionPresenter;
import jp.solvolor.presenter.InAppBillingLoginPresenter;
import jp.solvolor.presenter.LocalStationPresenter;
import jp.solvolor.presenter.MainPresenter;
import jp.solvolor.presenter.SessionActPresenter;

public final class ActCustomSchema_MembersInjector implements MembersInjector<ActCustomSchema> {
  /**
   * Each provider is asked once per injectMembers call; whether repeated injections share one
   * presenter is up to the provider.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider;

  private final Provider<MainPresenter> presenterProvider;

  private final Provider<ExchangeSolvolorSessionPresenter> exchangeSolvolorSessionPresenterProvider;

  private final Provider<LocalStationPresenter> localStationPresenterProvider;

  private final Provider<InAppBillingLoginPresenter> inAppBillingLoginPresenterProvider;

  private final Provider<SessionActPresenter> sessionActPresenterProvider;

  /**
   * Stores the providers only; nothing is fetched until injectMembers runs.
   */
  public ActCustomSchema_MembersInjector(
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider,
      Provider<MainPresenter> presenterProvider,
      Provider<ExchangeSolvolorSessionPresenter> exchangeSolvolorSessionPresenterProvider,
      Provider<LocalStationPresenter> localStationPresenterProvider,
      Provider<InAppBillingLoginPresenter> inAppBillingLoginPresenterProvider,
      Provider<SessionActPresenter> sessionActPresenterProvider) {
    this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
    this.presenterProvider = presenterProvider;
    this.exchangeSolvolorSessionPresenterProvider = exchangeSolvolorSessionPresenterProvider;
    this.localStationPresenterProvider = localStationPresenterProvider;
    this.inAppBillingLoginPresenterProvider = inAppBillingLoginPresenterProvider;
    this.sessionActPresenterProvider = sessionActPresenterProvider;
  }

  /**
   * Takes the same arguments in the same order as the constructor and returns the object typed as
   * MembersInjector<ActCustomSchema>.
   */
  public static MembersInjector<ActCustomSchema> create(
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider,
      Provider<MainPresenter> presenterProvider,
      Provider<ExchangeSolvolorSessionPresenter> exchangeSolvolorSessionPresenterProvider,
      Provider<LocalStationPresenter> localStationPresenterProvider,
      Provider<InAppBillingLoginPresenter> inAppBillingLoginPresenterProvider,
      Provider<SessionActPresenter> sessionActPresenterProvider) {
    return new ActCustomSchema_MembersInjector(
        dispatchingAndroidInjectorProvider,
        presenterProvider,
        exchangeSolvolorSessionPresenterProvider,
        localStationPresenterProvider,
        inAppBillingLoginPresenterProvider,
        sessionActPresenterProvider);
  }

  /**
   * Fields are set one by one, so if a provider throws, the fields before it are already set and
   * the rest keep their old values.
   */
  @Override
  public void injectMembers(ActCustomSchema instance) {
    injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
    injectPresenter(instance, presenterProvider.get());
    injectExchangeSolvolorSessionPresenter(instance, exchangeSolvolorSessionPresenterProvider.get());
    injectLocalStationPresenter(instance, localStationPresenterProvider.get());
    injectInAppBillingLoginPresenter(instance, inAppBillingLoginPresenterProvider.get());
    injectSessionActPresenter(instance, sessionActPresenterProvider.get());
  }

  /**
   * Each static setter writes one field on its own and overwrites whatever it held, with no check
   * on the value.
   */
  public static void injectDispatchingAndroidInjector(ActCustomSchema instance,
      DispatchingAndroidInjector<Fragment> dispatchingAndroidInjector) {
    instance.dispatchingAndroidInjector = dispatchingAndroidInjector;
  }

  public static void injectPresenter(ActCustomSchema instance, MainPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectExchangeSolvolorSessionPresenter(ActCustomSchema instance,
      ExchangeSolvolorSessionPresenter exchangeSolvolorSessionPresenter) {
    instance.exchangeSolvolorSessionPresenter = exchangeSolvolorSessionPresenter;
  }

  public static void injectLocalStationPresenter(ActCustomSchema instance,
      LocalStationPresenter localStationPresenter) {
    instance.localStationPresenter = localStationPresenter;
  }

  public static void injectInAppBillingLoginPresenter(ActCustomSchema instance,
      InAppBillingLoginPresenter inAppBillingLoginPresenter) {
    instance.inAppBillingLoginPresenter = inAppBillingLoginPresenter;
  }

  /**
   * Last of the six; injectMembers calls it after the in-app-billing login presenter is set.
   */
  public static void injectSessionActPresenter(ActCustomSchema instance,
      SessionActPresenter sessionActPresenter) {
    instance.sessionActPresenter = sessionActPresenter;
  }
}

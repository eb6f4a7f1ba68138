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

/**
 * Dagger members injector: fills the activity's fragment injector and its five presenters after
 * Android has created the activity.
 */
public final class ActCustomSchema_MembersInjector implements MembersInjector<ActCustomSchema> {
  private final Provider<MainPresenter> presenterProvider;

  private final Provider<ExchangeSolvolorSessionPresenter> exchangeSolvolorSessionPresenterProvider;

  private final Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider;

  private final Provider<SessionActPresenter> sessionActPresenterProvider;

  private final Provider<LocalStationPresenter> localStationPresenterProvider;

  private final Provider<InAppBillingLoginPresenter> inAppBillingLoginPresenterProvider;

  public ActCustomSchema_MembersInjector(Provider<MainPresenter> presenterProvider,
      Provider<ExchangeSolvolorSessionPresenter> exchangeSolvolorSessionPresenterProvider,
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider,
      Provider<SessionActPresenter> sessionActPresenterProvider,
      Provider<LocalStationPresenter> localStationPresenterProvider,
      Provider<InAppBillingLoginPresenter> inAppBillingLoginPresenterProvider) {
    this.presenterProvider = presenterProvider;
    this.exchangeSolvolorSessionPresenterProvider = exchangeSolvolorSessionPresenterProvider;
    this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
    this.sessionActPresenterProvider = sessionActPresenterProvider;
    this.localStationPresenterProvider = localStationPresenterProvider;
    this.inAppBillingLoginPresenterProvider = inAppBillingLoginPresenterProvider;
  }

  public static MembersInjector<ActCustomSchema> create(Provider<MainPresenter> presenterProvider,
      Provider<ExchangeSolvolorSessionPresenter> exchangeSolvolorSessionPresenterProvider,
      Provider<DispatchingAndroidInjector<Fragment>> dispatchingAndroidInjectorProvider,
      Provider<SessionActPresenter> sessionActPresenterProvider,
      Provider<LocalStationPresenter> localStationPresenterProvider,
      Provider<InAppBillingLoginPresenter> inAppBillingLoginPresenterProvider) {
    return new ActCustomSchema_MembersInjector(presenterProvider, exchangeSolvolorSessionPresenterProvider,
        dispatchingAndroidInjectorProvider, sessionActPresenterProvider, localStationPresenterProvider,
        inAppBillingLoginPresenterProvider);
  }

  @Override
  public void injectMembers(ActCustomSchema instance) {
    injectPresenter(instance, presenterProvider.get());
    injectExchangeSolvolorSessionPresenter(instance, exchangeSolvolorSessionPresenterProvider.get());
    injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
    injectSessionActPresenter(instance, sessionActPresenterProvider.get());
    injectLocalStationPresenter(instance, localStationPresenterProvider.get());
    injectInAppBillingLoginPresenter(instance, inAppBillingLoginPresenterProvider.get());
  }

  public static void injectPresenter(ActCustomSchema instance, MainPresenter presenter) {
    instance.presenter = presenter;
  }

  public static void injectExchangeSolvolorSessionPresenter(ActCustomSchema instance,
      ExchangeSolvolorSessionPresenter exchangeSolvolorSessionPresenter) {
    instance.exchangeSolvolorSessionPresenter = exchangeSolvolorSessionPresenter;
  }

  public static void injectDispatchingAndroidInjector(ActCustomSchema instance,
      DispatchingAndroidInjector<Fragment> dispatchingAndroidInjector) {
    instance.dispatchingAndroidInjector = dispatchingAndroidInjector;
  }

  public static void injectSessionActPresenter(ActCustomSchema instance,
      SessionActPresenter sessionActPresenter) {
    instance.sessionActPresenter = sessionActPresenter;
  }

  public static void injectLocalStationPresenter(ActCustomSchema instance,
      LocalStationPresenter localStationPresenter) {
    instance.localStationPresenter = localStationPresenter;
  }

  public static void injectInAppBillingLoginPresenter(ActCustomSchema instance,
      InAppBillingLoginPresenter inAppBillingLoginPresenter) {
    instance.inAppBillingLoginPresenter = inAppBillingLoginPresenter;
  }
}

/*
 * Fills App1's two injected fields from providers: the activity injector that
 * App1.activityInjector hands out, and the MyListUtils that App1.onCreate passes to
 * MyListUtils.setInstance. injectMembers takes one fresh value from each provider per call and
 * writes it through the static setters, which can also be called directly with ready values.
 */
package jp.solvolor.player;

import android.app.Activity;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

import jp.solvolor.player.util.MyListUtils;

public final class App1_MembersInjector implements MembersInjector<App1> {
  private final Provider<DispatchingAndroidInjector<Activity>>
      activityDispatchingAndroidInjectorProvider;

  private final Provider<MyListUtils> myListUtilsProvider;

  public App1_MembersInjector(
      Provider<DispatchingAndroidInjector<Activity>> activityDispatchingAndroidInjectorProvider,
      Provider<MyListUtils> myListUtilsProvider) {
    this.activityDispatchingAndroidInjectorProvider = activityDispatchingAndroidInjectorProvider;
    this.myListUtilsProvider = myListUtilsProvider;
  }

  public static MembersInjector<App1> create(
      Provider<DispatchingAndroidInjector<Activity>> activityDispatchingAndroidInjectorProvider,
      Provider<MyListUtils> myListUtilsProvider) {
    return new App1_MembersInjector(activityDispatchingAndroidInjectorProvider, myListUtilsProvider);
  }

  @Override
  public void injectMembers(App1 instance) {
    // Order matters only to the providers. App1.onCreate reads myListUtils right after inject, so
    // both fields must be set by the time this returns.
    injectActivityDispatchingAndroidInjector(instance, activityDispatchingAndroidInjectorProvider.get());
    injectMyListUtils(instance, myListUtilsProvider.get());
  }

  public static void injectActivityDispatchingAndroidInjector(App1 instance,
      DispatchingAndroidInjector<Activity> activityDispatchingAndroidInjector) {
    // The field is package-private, so this class must stay in App1's package.
    instance.activityDispatchingAndroidInjector = activityDispatchingAndroidInjector;
  }

  public static void injectMyListUtils(App1 instance, MyListUtils myListUtils) {
    instance.myListUtils = myListUtils;
  }
}

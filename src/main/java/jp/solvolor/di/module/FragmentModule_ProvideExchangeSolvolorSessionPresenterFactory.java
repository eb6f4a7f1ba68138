/*
 * Generated factory for ExchangeSolvolorSessionPresenter, chaining get(), provideInstance and
 * proxyProvideExchangeSolvolorSessionPresenter. get() forwards its stored fields to
 * provideInstance, which resolves the view and the repository from their providers. The proxy then
 * calls FragmentModule.provideExchangeSolvolorSessionPresenter and null-checks its result. The
 * static methods let callers use any step without holding a factory instance.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.ExchangeSolvolorSessionContract;
import jp.solvolor.presenter.ExchangeSolvolorSessionPresenter;
import jp.solvolor.repo.ApiRepository;

/**
 * Produces ExchangeSolvolorSessionPresenter with no caching. Each get() asks both providers again
 * and builds a new presenter around the session exchange view.
 */
public final class FragmentModule_ProvideExchangeSolvolorSessionPresenterFactory implements Factory<ExchangeSolvolorSessionPresenter> {
  /**
   * The module instance the proxy calls; whatever FragmentModule the component passed to create()
   * is the one used.
   */
  private final FragmentModule module;

  /**
   * In FragmentModule this type resolves to the ActCustomSchema activity through
   * provideSessionExchangeView.
   */
  private final Provider<ExchangeSolvolorSessionContract.SessionExchangeView> viewProvider;

  /**
   * ApiRepository comes unscoped from provideApiRepository, so each get() here also builds a new
   * repository.
   */
  private final Provider<ApiRepository> apiRepositoryProvider;

  public FragmentModule_ProvideExchangeSolvolorSessionPresenterFactory(FragmentModule module,
      Provider<ExchangeSolvolorSessionContract.SessionExchangeView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public ExchangeSolvolorSessionPresenter get() {
    return provideInstance(module, viewProvider, apiRepositoryProvider);
  }

  public static ExchangeSolvolorSessionPresenter provideInstance(FragmentModule module,
      Provider<ExchangeSolvolorSessionContract.SessionExchangeView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    // The view is resolved first and the repository second, following Java's left-to-right
    // argument order.
    return proxyProvideExchangeSolvolorSessionPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
  }

  /**
   * Used by the component to wire the factory once; resolution happens later, per get().
   */
  public static FragmentModule_ProvideExchangeSolvolorSessionPresenterFactory create(
      FragmentModule module, Provider<ExchangeSolvolorSessionContract.SessionExchangeView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new FragmentModule_ProvideExchangeSolvolorSessionPresenterFactory(module, viewProvider, apiRepositoryProvider);
  }

  public static ExchangeSolvolorSessionPresenter proxyProvideExchangeSolvolorSessionPresenter(
      FragmentModule instance, ExchangeSolvolorSessionContract.SessionExchangeView sessionExchangeView,
      ApiRepository apiRepository) {
    // The non-null check converts a null from the module method into a NullPointerException
    // carrying this message.
    return Preconditions.checkNotNull(instance.provideExchangeSolvolorSessionPresenter(sessionExchangeView, apiRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}

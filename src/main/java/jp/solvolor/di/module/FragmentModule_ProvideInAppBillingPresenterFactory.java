/*
 * Builds an InAppBillingLoginPresenter by taking an InAppBillingContract.InAppBillingView and an
 * ApiRepository from two stored Providers and passing both to
 * FragmentModule.provideInAppBillingPresenter. The get() call goes to the static provideInstance,
 * which resolves the providers and hands the values to proxyProvideInAppBillingPresenter, where
 * the module result is null-checked. A caller that already holds plain values can call the proxy
 * method directly and skip the providers. The factory stores no result, so every get() asks both
 * providers and the module again.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.InAppBillingContract;
import jp.solvolor.presenter.InAppBillingLoginPresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideInAppBillingPresenterFactory
    implements Factory<InAppBillingLoginPresenter> {
  private final FragmentModule module;

  private final Provider<InAppBillingContract.InAppBillingView> viewProvider;

  private final Provider<ApiRepository> apiRepositoryProvider;

  /**
   * Only stores the three references. Neither provider is asked for a value until get() runs.
   */
  public FragmentModule_ProvideInAppBillingPresenterFactory(
      FragmentModule module,
      Provider<InAppBillingContract.InAppBillingView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    this.module = module;
    this.viewProvider = viewProvider;
    this.apiRepositoryProvider = apiRepositoryProvider;
  }

  @Override
  public InAppBillingLoginPresenter get() {
    return provideInstance(module, viewProvider, apiRepositoryProvider);
  }

  public static InAppBillingLoginPresenter provideInstance(
      FragmentModule module,
      Provider<InAppBillingContract.InAppBillingView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    // Java evaluates arguments left to right, so the view is fetched before the repository. If
    // either provider throws, the module method is never reached.
    return proxyProvideInAppBillingPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
  }

  public static FragmentModule_ProvideInAppBillingPresenterFactory create(
      FragmentModule module,
      Provider<InAppBillingContract.InAppBillingView> viewProvider,
      Provider<ApiRepository> apiRepositoryProvider) {
    return new FragmentModule_ProvideInAppBillingPresenterFactory(
        module, viewProvider, apiRepositoryProvider);
  }

  public static InAppBillingLoginPresenter proxyProvideInAppBillingPresenter(
      FragmentModule instance,
      InAppBillingContract.InAppBillingView view,
      ApiRepository apiRepository) {
    // If the module method returns null, checkNotNull throws a NullPointerException with this
    // message, so a caller never receives null from this factory.
    return Preconditions.checkNotNull(
        instance.provideInAppBillingPresenter(view, apiRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}

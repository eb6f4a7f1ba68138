/*
 * Creates a TopicPresenter from a TopicView and an ApiRepository, each fetched from a provider,
 * using FragmentModule.provideTopicPresenter. get passes the stored providers to provideInstance,
 * which resolves them and calls proxyProvideTopicPresenter, where the module runs and a null
 * return is rejected. create builds the factory from the same arguments as the constructor.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.TopicContract;
import jp.solvolor.presenter.TopicPresenter;
import jp.solvolor.repo.ApiRepository;

public final class FragmentModule_ProvideTopicPresenterFactory implements Factory<TopicPresenter> {
    private final FragmentModule module;

    /**
     * Topic view provider, resolved per get; the TopicView factory in this package maps
     * V6FragmentTopic to this type.
     */
    private final Provider<TopicContract.TopicView> viewProvider;

    /**
     * Repository provider, resolved per get.
     */
    private final Provider<ApiRepository> apiRepositoryProvider;

    public FragmentModule_ProvideTopicPresenterFactory(FragmentModule module,
                                                       Provider<TopicContract.TopicView> viewProvider,
                                                       Provider<ApiRepository> apiRepositoryProvider) {
        this.module = module;
        this.viewProvider = viewProvider;
        this.apiRepositoryProvider = apiRepositoryProvider;
    }

    @Override
    public TopicPresenter get() {
        // The factory holds no presenter, so each call invokes the module afresh.
        return provideInstance(module, viewProvider, apiRepositoryProvider);
    }

    public static TopicPresenter provideInstance(FragmentModule module,
                                                 Provider<TopicContract.TopicView> viewProvider,
                                                 Provider<ApiRepository> apiRepositoryProvider) {
        // Argument order means the view provider is asked before the repository provider.
        return proxyProvideTopicPresenter(module, viewProvider.get(), apiRepositoryProvider.get());
    }

    public static FragmentModule_ProvideTopicPresenterFactory create(FragmentModule module,
                                                                     Provider<TopicContract.TopicView> viewProvider,
                                                                     Provider<ApiRepository> apiRepositoryProvider) {
        return new FragmentModule_ProvideTopicPresenterFactory(module, viewProvider, apiRepositoryProvider);
    }

    public static TopicPresenter proxyProvideTopicPresenter(FragmentModule instance, TopicContract.TopicView view, ApiRepository apiRepository) {
        // A null presenter from the module raises NullPointerException with the quoted message.
        return Preconditions.checkNotNull(instance.provideTopicPresenter(view, apiRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}

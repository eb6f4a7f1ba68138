/*
 * Maps a V6FragmentTopic, taken from its provider, to TopicView through
 * FragmentModule.provideTopicView, producing the type the topic presenter factory takes through
 * its view provider. get delegates to provideInstance, which resolves the fragment and passes it
 * to proxyProvideTopicView for the module call and a null check; create wraps the constructor.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.TopicContract;
import jp.solvolor.player.V6FragmentTopic;

public final class FragmentModule_ProvideTopicViewFactory implements Factory<TopicContract.TopicView> {
    private final FragmentModule module;

    /**
     * Fragment provider, read only inside get.
     */
    private final Provider<V6FragmentTopic> v6FragmentTopicProvider;

    public FragmentModule_ProvideTopicViewFactory(FragmentModule module,
                                                  Provider<V6FragmentTopic> v6FragmentTopicProvider) {
        this.module = module;
        this.v6FragmentTopicProvider = v6FragmentTopicProvider;
    }

    @Override
    public TopicContract.TopicView get() {
        // Every call re-resolves the fragment and reruns the module; nothing is cached.
        return provideInstance(module, v6FragmentTopicProvider);
    }

    public static TopicContract.TopicView provideInstance(FragmentModule module,
                                                          Provider<V6FragmentTopic> v6FragmentTopicProvider) {
        return proxyProvideTopicView(module, v6FragmentTopicProvider.get());
    }

    public static FragmentModule_ProvideTopicViewFactory create(FragmentModule module,
                                                                Provider<V6FragmentTopic> v6FragmentTopicProvider) {
        return new FragmentModule_ProvideTopicViewFactory(module, v6FragmentTopicProvider);
    }

    public static TopicContract.TopicView proxyProvideTopicView(FragmentModule instance, V6FragmentTopic v6FragmentTopic) {
        // A null from the module throws NullPointerException with the quoted message.
        return Preconditions.checkNotNull(instance.provideTopicView(v6FragmentTopic), "Cannot return null from a non-@Nullable @Provides method");
    }
}

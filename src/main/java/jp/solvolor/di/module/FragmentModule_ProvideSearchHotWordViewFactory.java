/*
 * Exposes a V6FragmentSearchForm, obtained from its provider, as
 * SearchHotWordContract.SearchHotWordView through FragmentModule.provideSearchHotWordView. get
 * delegates to provideInstance, which resolves the fragment and hands it to
 * proxyProvideSearchHotWordView for the module call and a null check; create mirrors the
 * constructor.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.SearchHotWordContract;
import jp.solvolor.player.V6FragmentSearchForm;

public final class FragmentModule_ProvideSearchHotWordViewFactory implements Factory<SearchHotWordContract.SearchHotWordView> {
    private final FragmentModule module;

    /**
     * The search form fragment is what fills the hot word view type here; this provider is read
     * only inside get.
     */
    private final Provider<V6FragmentSearchForm> v6FragmentSearchFormProvider;

    public FragmentModule_ProvideSearchHotWordViewFactory(FragmentModule module,
                                                          Provider<V6FragmentSearchForm> v6FragmentSearchFormProvider) {
        this.module = module;
        this.v6FragmentSearchFormProvider = v6FragmentSearchFormProvider;
    }

    @Override
    public SearchHotWordContract.SearchHotWordView get() {
        // Each call re-resolves the fragment and reruns the module method; nothing is stored.
        return provideInstance(module, v6FragmentSearchFormProvider);
    }

    public static SearchHotWordContract.SearchHotWordView provideInstance(FragmentModule module,
                                                                          Provider<V6FragmentSearchForm> v6FragmentSearchFormProvider) {
        return proxyProvideSearchHotWordView(module, v6FragmentSearchFormProvider.get());
    }

    public static FragmentModule_ProvideSearchHotWordViewFactory create(FragmentModule module,
                                                                        Provider<V6FragmentSearchForm> v6FragmentSearchFormProvider) {
        return new FragmentModule_ProvideSearchHotWordViewFactory(module, v6FragmentSearchFormProvider);
    }

    public static SearchHotWordContract.SearchHotWordView proxyProvideSearchHotWordView(FragmentModule instance, V6FragmentSearchForm v6FragmentSearchForm) {
        // A null from the module throws NullPointerException with the quoted message, so get never
        // returns null.
        return Preconditions.checkNotNull(instance.provideSearchHotWordView(v6FragmentSearchForm), "Cannot return null from a non-@Nullable @Provides method");
    }
}

/*
 * Supplies the program guide child view by passing a V6FragmentProgramGuideChild, taken from its
 * provider, to FragmentModule.provideProgramGuideChildView. Control runs from get to
 * provideInstance to proxyProvideProgramGuideChildView, which calls the module and rejects a null
 * result; create is a static shorthand for the constructor.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.ProgramGuideChildContract;
import jp.solvolor.player.V6FragmentProgramGuideChild;

public final class FragmentModule_ProvideProgramGuideChildViewFactory implements Factory<ProgramGuideChildContract.ProgramGuideChildView> {
    /**
     * Module whose provideProgramGuideChildView method does the real work on every get.
     */
    private final FragmentModule module;

    /**
     * Read only when get runs, not at construction, so the fragment is resolved at request time.
     */
    private final Provider<V6FragmentProgramGuideChild> v6FragmentProgramGuideChildProvider;

    public FragmentModule_ProvideProgramGuideChildViewFactory(FragmentModule module,
                                                              Provider<V6FragmentProgramGuideChild> v6FragmentProgramGuideChildProvider) {
        this.module = module;
        this.v6FragmentProgramGuideChildProvider = v6FragmentProgramGuideChildProvider;
    }

    @Override
    public ProgramGuideChildContract.ProgramGuideChildView get() {
        // No result is cached here: each call asks the provider again and runs the module method
        // again.
        return provideInstance(module, v6FragmentProgramGuideChildProvider);
    }

    public static ProgramGuideChildContract.ProgramGuideChildView provideInstance(FragmentModule module,
                                                                                  Provider<V6FragmentProgramGuideChild> v6FragmentProgramGuideChildProvider) {
        // Static, so code holding only a module and a provider can build the value without a
        // factory instance.
        return proxyProvideProgramGuideChildView(module, v6FragmentProgramGuideChildProvider.get());
    }

    public static FragmentModule_ProvideProgramGuideChildViewFactory create(FragmentModule module,
                                                                            Provider<V6FragmentProgramGuideChild> v6FragmentProgramGuideChildProvider) {
        return new FragmentModule_ProvideProgramGuideChildViewFactory(module, v6FragmentProgramGuideChildProvider);
    }

    public static ProgramGuideChildContract.ProgramGuideChildView proxyProvideProgramGuideChildView(FragmentModule instance, V6FragmentProgramGuideChild v6FragmentProgramGuideChild) {
        // Preconditions.checkNotNull throws NullPointerException with the quoted message if the
        // module returns null, so get never hands back null.
        return Preconditions.checkNotNull(instance.provideProgramGuideChildView(v6FragmentProgramGuideChild), "Cannot return null from a non-@Nullable @Provides method");
    }
}

/*
 * Maps a V6FragmentProgramGuide, taken from its provider, to the ProgramGuideView type through
 * FragmentModule.provideProgramGuideView. get hands off to provideInstance, which resolves the
 * fragment and passes it to proxyProvideProgramGuideView for the module call and a null check;
 * create just wraps the constructor.
 */
package jp.solvolor.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import jp.solvolor.contract.ProgramGuideContract;
import jp.solvolor.player.V6FragmentProgramGuide;

public final class FragmentModule_ProvideProgramGuideViewFactory implements Factory<ProgramGuideContract.ProgramGuideView> {
    private final FragmentModule module;

    /**
     * Queried lazily inside get, so the fragment need not exist when the factory is built.
     */
    private final Provider<V6FragmentProgramGuide> v6FragmentProgramGuideProvider;

    public FragmentModule_ProvideProgramGuideViewFactory(FragmentModule module,
                                                         Provider<V6FragmentProgramGuide> v6FragmentProgramGuideProvider) {
        this.module = module;
        this.v6FragmentProgramGuideProvider = v6FragmentProgramGuideProvider;
    }

    @Override
    public ProgramGuideContract.ProgramGuideView get() {
        // Every call goes back to the provider and the module; this class keeps no result.
        return provideInstance(module, v6FragmentProgramGuideProvider);
    }

    public static ProgramGuideContract.ProgramGuideView provideInstance(FragmentModule module,
                                                                        Provider<V6FragmentProgramGuide> v6FragmentProgramGuideProvider) {
        return proxyProvideProgramGuideView(module, v6FragmentProgramGuideProvider.get());
    }

    public static FragmentModule_ProvideProgramGuideViewFactory create(FragmentModule module,
                                                                       Provider<V6FragmentProgramGuide> v6FragmentProgramGuideProvider) {
        return new FragmentModule_ProvideProgramGuideViewFactory(module, v6FragmentProgramGuideProvider);
    }

    public static ProgramGuideContract.ProgramGuideView proxyProvideProgramGuideView(FragmentModule instance, V6FragmentProgramGuide v6FragmentProgramGuide) {
        // If the module returns null, checkNotNull throws NullPointerException with the quoted
        // message.
        return Preconditions.checkNotNull(instance.provideProgramGuideView(v6FragmentProgramGuide), "Cannot return null from a non-@Nullable @Provides method");
    }
}

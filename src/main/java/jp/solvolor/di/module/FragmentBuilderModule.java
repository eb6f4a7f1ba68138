/*
 * Dagger module that declares seventeen abstract methods, one per fragment type. ActCustomSchema's
 * subcomponent lists it among its modules. A method such as bindAreaPicker is paired with a module
 * of the same suffix, FragmentBuilderModule_BindAreaPicker. That module registers the fragment's
 * injector factory keyed by the return type, V6FragmentArea.
 */
package jp.solvolor.di.module;

import dagger.Module;

import jp.solvolor.player.FragmentGenreProgram;
import jp.solvolor.player.FragmentGenreRegisterPersonality;
import jp.solvolor.player.FragmentMemberInfo;
import jp.solvolor.player.V6FragmentArea;
import jp.solvolor.player.V6FragmentEditMyFavoriteProgram;
import jp.solvolor.player.V6FragmentHomeDetailProgram;
import jp.solvolor.player.V6FragmentLive;
import jp.solvolor.player.V6FragmentMyFavorite;
import jp.solvolor.player.V6FragmentPopularProgram;
import jp.solvolor.player.V6FragmentProgramGuide;
import jp.solvolor.player.V6FragmentProgramGuideChild;
import jp.solvolor.player.V6FragmentSolvolorNews;
import jp.solvolor.player.V6FragmentSearchForm;
import jp.solvolor.player.V6FragmentSearchResult;
import jp.solvolor.player.V6FragmentStationList50Sound;
import jp.solvolor.player.V6FragmentToYou;
import jp.solvolor.player.V6FragmentTopic;

@Module
public abstract class FragmentBuilderModule
{
    /**
     * Renaming a method also changes the name of its paired FragmentBuilderModule_Bind module. The
     * map key comes from the return type, so it is unaffected.
     */
    abstract V6FragmentStationList50Sound bindStationList50Sound();

    abstract V6FragmentProgramGuide bindFragmentProgramGuide();

    abstract V6FragmentMyFavorite bindMyFavorite();

    abstract V6FragmentEditMyFavoriteProgram bindEditMyFavoriteProgram();

    abstract V6FragmentHomeDetailProgram bindDetailProgram();

    abstract V6FragmentProgramGuideChild bindFragmentProgramGuideChild();

    abstract V6FragmentArea bindAreaPicker();

    abstract FragmentGenreProgram bindGenreProgram();

    /**
     * The method name and the fragment differ here: the paired module
     * FragmentBuilderModule_BindPopularProgramShowMore is keyed by V6FragmentPopularProgram.
     */
    abstract V6FragmentPopularProgram bindPopularProgramShowMore();

    abstract V6FragmentSolvolorNews bindSolvolorNews();

    /**
     * The paired FragmentBuilderModule_BindHomeLiveFragment is keyed by V6FragmentLive.
     */
    abstract V6FragmentLive bindHomeLiveFragment();

    abstract V6FragmentToYou bindHomeToYouFragment();

    abstract V6FragmentSearchForm bindSearchForm();

    abstract V6FragmentSearchResult bindSearchResult();

    abstract V6FragmentTopic bindTopic();

    abstract FragmentMemberInfo bindMemberInfo();

    abstract FragmentGenreRegisterPersonality bindGenreRegisterPersonality();
}

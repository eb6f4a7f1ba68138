/*
 * Takes the Robolectric application, casts it to HasActivityInjector, and injects an
 * ActCustomSchema that was built with new and never started. It then injects each fragment, also
 * built with new and never attached, through the injector the activity exposes. The activity must
 * be injected first, since its dispatchingAndroidInjector is checked before any fragment is
 * injected. Each assertion checks that one field the component fills is non-null. A second
 * V6FragmentLive is compared with the first to check that presenters are unscoped, and
 * MyListUtils.getInstance is read before and after to check that it is one shared object.
 */
package jp.solvolor.di.component;

import android.app.Application;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dagger.android.HasActivityInjector;
import jp.solvolor.player.ActCustomSchema;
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
import jp.solvolor.player.V6FragmentSearchForm;
import jp.solvolor.player.V6FragmentSearchResult;
import jp.solvolor.player.V6FragmentSolvolorNews;
import jp.solvolor.player.V6FragmentStationList50Sound;
import jp.solvolor.player.V6FragmentToYou;
import jp.solvolor.player.V6FragmentTopic;
import jp.solvolor.player.util.MyListUtils;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

/**
 * The component as App1 builds it at start: App1 gets its activity injector and MyListUtils,
 * ActCustomSchema its five presenters and fragment injector, and each of the 17 fragments it binds
 * its presenter (or ApiRepository).
 */
@RunWith(RobolectricTestRunner.class)
public class DaggerApplicationComponentTest {

    @Test
    public void appActivityAndEachFragmentGetWhatTheyUse() {
        Application app = RuntimeEnvironment.getApplication();
        // Read before any injection takes place, yet expected to arrive with its apiRepository
        // already filled.
        MyListUtils myListUtils = MyListUtils.getInstance();
        assertNotNull(myListUtils);
        assertNotNull(myListUtils.apiRepository);

        ActCustomSchema act = new ActCustomSchema();
        ((HasActivityInjector) app).activityInjector().inject(act);
        assertNotNull(act.presenter);
        assertNotNull(act.exchangeSolvolorSessionPresenter);
        assertNotNull(act.sessionActPresenter);
        assertNotNull(act.localStationPresenter);
        assertNotNull(act.inAppBillingLoginPresenter);
        assertNotNull(act.dispatchingAndroidInjector);

        V6FragmentLive live = inject(act, new V6FragmentLive());
        assertNotNull(live.presenter);
        assertNotNull(inject(act, new V6FragmentToYou()).presenter);
        assertNotNull(inject(act, new V6FragmentPopularProgram()).presenter);
        assertNotNull(inject(act, new V6FragmentProgramGuide()).presenter);
        assertNotNull(inject(act, new V6FragmentProgramGuideChild()).presenter);
        // The home detail, area screen and a few others receive a repository rather than a
        // presenter, so those are the fields checked.
        assertNotNull(inject(act, new V6FragmentHomeDetailProgram()).apiRepository);
        assertNotNull(inject(act, new V6FragmentSearchResult()).presenter);
        assertNotNull(inject(act, new V6FragmentSearchForm()).presenter);
        assertNotNull(inject(act, new V6FragmentArea()).repository);
        assertNotNull(inject(act, new V6FragmentStationList50Sound()).presenter);
        assertNotNull(inject(act, new V6FragmentTopic()).presenter);
        assertNotNull(inject(act, new V6FragmentSolvolorNews()).presenter);
        assertNotNull(inject(act, new V6FragmentMyFavorite()).presenter);
        assertNotNull(inject(act, new V6FragmentEditMyFavoriteProgram()).presenter);
        assertNotNull(inject(act, new FragmentGenreRegisterPersonality()).presenter);
        assertNotNull(inject(act, new FragmentGenreProgram()).presenter);
        assertNotNull(inject(act, new FragmentMemberInfo()).presenter);

        // Presenters are unscoped: a second fragment gets its own; MyListUtils is one for the app.
        assertNotSame(live.presenter, inject(act, new V6FragmentLive()).presenter);
        assertSame(myListUtils, MyListUtils.getInstance());
    }

    /**
     * Injects the fragment and returns that same instance. The generic F keeps its concrete type,
     * so a caller can read its presenter or repository field in one expression without a cast.
     */
    private static <F extends Fragment> F inject(ActCustomSchema act, F fragment) {
        act.supportFragmentInjector().inject(fragment);
        return fragment;
    }
}

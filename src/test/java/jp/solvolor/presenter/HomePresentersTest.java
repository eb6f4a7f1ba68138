package jp.solvolor.presenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.solvolor.contract.GenreProgramContract;
import jp.solvolor.contract.HomeLiveContract;
import jp.solvolor.contract.SearchHotWordContract;
import jp.solvolor.contract.SolvolorNewsContract;
import jp.solvolor.contract.StationList50SoundContract;
import jp.solvolor.network.SolvolorHttpClient;
import jp.solvolor.player.model.PopularProgramResponse;
import jp.solvolor.player.model.genre.GenreStationList;
import jp.solvolor.player.model.news.SolvolorNews;
import jp.solvolor.player.model.news.SolvolorNewsResponse;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.model.station.Station;
import jp.solvolor.player.model.station.UserRecommendResponse;
import jp.solvolor.repo.ApiRepository;
import jp.solvolor.singleton.Timer;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import static jp.solvolor.player.MainScreenRig.waitFor;
import static jp.solvolor.presenter.ApiTestSupport.repository;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomePresentersTest {

    /**
     * Holds the last station list and whether the timer callback fired; item taps are ignored.
     */
    static class LiveView implements HomeLiveContract.HomeLiveView {
        boolean timer;
        List<Station> stations;

        @Override
        public void onGetLiveTimerSuccess() {
            timer = true;
        }

        @Override
        public void onGetLiveProgramSuccess(List<Station> s) {
            stations = s;
        }

        @Override
        public void itemViewCallback(Program program) {
        }
    }

    /**
     * recommend and popular are filled by two separate requests, and error is set only by the
     * failure callback.
     */
    static class ToYouView implements HomeLiveContract.HomeToYouView {
        UserRecommendResponse recommend;
        boolean error;
        PopularProgramResponse popular;

        @Override
        public void onGetToYouProgramSuccess(UserRecommendResponse data) {
            recommend = data;
        }

        @Override
        public void onGetToYouProgramError() {
            error = true;
        }

        @Override
        public void onGetStationPopularSuccess(PopularProgramResponse popularData) {
            popular = popularData;
        }
    }

    @Test
    public void liveTabGetsTheProgramOnAirOnEachStationOfTheArea() throws Exception {
        LiveView view = new LiveView();
        HomeLivePresenter presenter = new HomeLivePresenter(view, repository());
        presenter.getHomeLiveProgram("JP13");
        // Asserting straight after the call could see null, because the answer is stored by a
        // callback; this waits until it is there.
        waitFor("the answer", () -> view.stations != null);

        assertEquals(4, view.stations.size());
        long now = System.currentTimeMillis();
        for (Station station : view.stations) {
            List<Program> programs = station.getPrograms().getProgramList();
            // Each station carries exactly one program, the one on air: it started at or before
            // now and ends after now.
            assertEquals(station.getId(), 1, programs.size());
            assertTrue(programs.get(0).getTimeStart() <= now && now < programs.get(0).getTimeEnd());
        }
    }

    @Test
    public void liveTimerTakesTheRefreshPeriodInMilliseconds() throws Exception {
        // Timer.liveTTL is static and outlives a test, so it is reset to 0 and a positive value
        // can only come from this request.
        Timer.liveTTL = 0;
        LiveView view = new LiveView();
        new HomeLivePresenter(view, repository()).getLiveTimer("JP27");
        waitFor("the answer", () -> view.timer);

        // The first program of the area ends within a day: the period is what is left of it.
        assertTrue(String.valueOf(Timer.liveTTL), Timer.liveTTL > 0 && Timer.liveTTL <= 24 * 3600 * 1000L);
        // The period is a whole number of seconds in milliseconds; for example, 90 minutes left
        // gives 5400000.
        assertEquals(0, Timer.liveTTL % 1000);
    }

    @Test
    public void toYouGetsTheUsersRecommendationsAndPopularTimeFreePrograms() throws Exception {
        ToYouView view = new ToYouView();
        HomeToYouPresenter presenter = new HomeToYouPresenter(view, repository());
        // Both requests go out before the wait, which needs both fields set.
        presenter.getHomeToYouProgram("user-1");
        presenter.getStationListPopular("timefree", "JP13");
        waitFor("the answer", () -> view.recommend != null && view.popular != null);

        assertEquals(6, view.recommend.getRecommend().size());
        assertEquals(11, view.popular.getPopularProgramsInside().size());
    }

    @Test
    public void toYouIsToldWhenTheRecommendationsCannotBeHad() throws Exception {
        ApiTestSupport.server();
        // A server that is not there: the API at a closed port.
        SolvolorHttpClient nowhere = new Retrofit.Builder().baseUrl("http://127.0.0.1:9/api/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build().create(SolvolorHttpClient.class);
        ToYouView view = new ToYouView();
        // Nothing listens on loopback port 9 here, so the request fails and the presenter should
        // call onGetToYouProgramError.
        new HomeToYouPresenter(view, new ApiRepository(nowhere)).getHomeToYouProgram("user-1");
        // Waits for either outcome, so an unexpected success also ends the wait and fails on the
        // assertion rather than waiting for an error that never comes.
        waitFor("the answer", () -> view.error || view.recommend != null);

        assertTrue(view.error);
    }

    @Test
    public void stationListIsInKanaOrderWithARowHeadingBeforeEachRow() throws Exception {
        List<Object> rows = new ArrayList<>();
        HashMap<String, Integer> headings = new HashMap<>();
        List<String> progress = new ArrayList<>();
        // The progress calls are recorded in order, so the assertion checks show before hide, each
        // exactly once.
        StationList50SoundContract.StationList50SoundView view = new StationList50SoundContract.StationList50SoundView() {
            @Override
            public void showProgress() {
                progress.add("show");
            }

            @Override
            public void hideProgress() {
                progress.add("hide");
            }

            @Override
            public void onGetAllStationsSuccess(List<Object> mappedStations, HashMap<String, Integer> mProfileCharacters) {
                rows.addAll(mappedStations);
                headings.putAll(mProfileCharacters);
            }
        };
        new StationList50SoundPresenter(view, repository()).getAllStations();
        waitFor("the answer", () -> !rows.isEmpty());

        List<String> shown = new ArrayList<>();
        for (Object row : rows) {
            // The rows mix Station objects and String headings; each row becomes a station id or
            // the heading text.
            shown.add(row instanceof Station ? ((Station) row).getId() : (String) row);
        }
        assertEquals(Arrays.asList("あ", "MBS", "ABC", "た", "TBS", "な", "NAT1", "LFR", "は", "QRR"), shown);
        // The headings map a kana row to its index in the rows: あ at 0, MBS at 1, ABC at 2, so た
        // is at 3.
        assertEquals(Integer.valueOf(3), headings.get("た"));
        assertEquals(Arrays.asList("show", "hide"), progress);
    }

    @Test
    public void genreTabGetsTodaysProgramsOfTheChosenGenresInTheRegion() throws Exception {
        List<GenreStationList> answers = new ArrayList<>();
        // The view interface has a single method, so a method reference to the list's add can
        // serve as the view.
        GenreProgramContract.GenreProgramView view = answers::add;
        new GenreProgramPresenter(view, repository()).getSuggestProgram("JP13", Arrays.asList("P02", "P03"));
        waitFor("the answer", () -> !answers.isEmpty());

        GenreStationList genres = answers.get(0);
        // music: TBS at noon, QRR in the afternoon, LFR at night; sports: TBS in the evening.
        assertEquals(4, genres.getTotalSize());
        // Three music programs under P02 and one sports program under P03 make the total of 4.
        assertEquals(3, genres.getProgramList("P02").size());
        assertEquals("TBS", genres.getProgramList("P03").get(0).getStationId());
    }

    @Test
    public void hotWordsReachTheSearchForm() throws Exception {
        List<List<String>> answers = new ArrayList<>();
        // A single-method view again: each answer is stored as it arrives.
        SearchHotWordContract.SearchHotWordView view = answers::add;
        new SearchHotWordPresenter(view, repository()).getSearchHotWord();
        waitFor("the answer", () -> !answers.isEmpty());

        // The order of the words is kept from the server's answer.
        assertEquals(Arrays.asList("ニュース", "音楽", "スポーツ", "深夜便"), answers.get(0));
    }

    @Test
    public void newsTabGetsTheNewsOfAllStations() throws Exception {
        List<SolvolorNewsResponse> answers = new ArrayList<>();
        SolvolorNewsContract.SolvolorNewsView view = new SolvolorNewsContract.SolvolorNewsView() {
            @Override
            public void onGetSolvolorNewsSuccess(SolvolorNewsResponse response) {
                answers.add(response);
            }

            @Override
            public void onNewsSelected(SolvolorNews news) {
            }

            @Override
            public void onLoadMoreClick() {
            }
        };
        new HomeSolvolorNewsPresenter(view, repository()).getSolvolorNews();
        waitFor("the answer", () -> !answers.isEmpty());

        List<SolvolorNews> news = answers.get(0).getList();
        // Six news items: the first checked by its link and the second by its title.
        assertEquals(6, news.size());
        assertEquals("文化放送のお知らせ", news.get(1).getTitle());
        assertEquals("https://news.example/tbs/1", news.get(0).getHref());
    }
}

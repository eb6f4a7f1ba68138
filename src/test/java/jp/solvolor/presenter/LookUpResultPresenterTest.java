/*
 * Checks LookUpResultPresenter.searchPrograms, which takes a list of query maps and a mode number
 * and reports through a LookUpSearchResultView. ResultView logs every callback in order, so the
 * tests can assert the exact sequence: progress shown, then progress hidden, then either one
 * result call or one error call. A result call carries one result list per query, in query order,
 * plus the mode.
 */
package jp.solvolor.presenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.contract.LookUpContract;

import static jp.solvolor.player.MainScreenRig.waitFor;
import static jp.solvolor.presenter.ApiTestSupport.repository;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LookUpResultPresenterTest {

    /**
     * calls keeps the callback order, while results and mode hold the last success. mode starts at
     * -1 so an unset value can be told apart from any mode a test passes.
     */
    static class ResultView implements LookUpContract.LookUpSearchResultView {
        final List<String> calls = new ArrayList<>();
        List<SolvolorProgram.SearchList> results;
        int mode = -1;

        @Override
        public void showProgress() {
            calls.add("show");
        }

        @Override
        public void hideProgress() {
            calls.add("hide");
        }

        @Override
        public void onError() {
            calls.add("error");
        }

        @Override
        public void onGetSearchResultSuccess(List<SolvolorProgram.SearchList> searchLists, int m) {
            calls.add("result");
            results = searchLists;
            mode = m;
        }
    }

    /**
     * Builds one query map with key, filter and a fixed area id. Callers may add further entries,
     * such as start_day, to the returned map.
     */
    private static HashMap<String, String> query(String key, String filter) {
        HashMap<String, String> q = new HashMap<>();
        q.put("key", key);
        q.put("filter", filter);
        q.put("area_id", "JP13");
        return q;
    }

    @Test
    public void pastAndFutureSearchesComeBackInTheOrderAsked() throws Exception {
        ResultView view = new ResultView();
        new LookUpResultPresenter(view, repository()).searchPrograms(
                Arrays.asList(query("深夜便", "past"), query("深夜便", "future_only")), 3);
        // Waits on either final callback, so a failing search ends the wait as well as a
        // successful one.
        waitFor("the answer", () -> view.calls.contains("result") || view.calls.contains("error"));

        assertEquals(Arrays.asList("show", "hide", "result"), view.calls);
        assertEquals(3, view.mode);
        assertEquals(2, view.results.size());
        SolvolorProgram.SearchList past = view.results.get(0);
        SolvolorProgram.SearchList future = view.results.get(1);
        // One program a day on TBS: seven days back (and today's if over), the rest ahead.
        assertEquals(14, past.result_count + future.result_count);
        assertTrue(past.size() > 0 && future.size() > 0);
        // Uses the wall clock, so the split is checked against the present moment: the first past
        // program has already ended and the first future one has not.
        long now = System.currentTimeMillis();
        assertTrue(past.get(0).time_end <= now);
        assertTrue(future.get(0).time_end > now);
        assertEquals("TBS", future.get(0).station_id);
    }

    @Test
    public void aFailedSearchHidesTheProgressAndTellsTheView() throws Exception {
        ResultView view = new ResultView();
        HashMap<String, String> bad = query("x", "past");
        // An unparsable start_day makes the search fail, and the view must still see hide before
        // error.
        bad.put("start_day", "not-a-date");
        new LookUpResultPresenter(view, repository()).searchPrograms(Arrays.asList(bad), 1);
        waitFor("the answer", () -> view.calls.contains("result") || view.calls.contains("error"));

        assertEquals(Arrays.asList("show", "hide", "error"), view.calls);
    }
}

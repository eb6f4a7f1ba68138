/*
 * Base for genre screens that render mGenreStationList as one expandable GenreResultView per genre
 * and open a program's detail when it is tapped. Subclasses replace mGenreStationList with fetched
 * data and call showGenreResult to rebuild the list, setting mSearchType first so that it is
 * passed on to the detail screen. After a tap, onClickExpandAfter scrolls the view with id
 * scroll_view_program to the tapped genre, using the offset that getExpandViewTop supplies. This
 * base returns 0 from getExpandViewTop, so subclasses override it to report real positions.
 */
package jp.solvolor.player;

import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import java.util.Iterator;
import java.util.List;

import jp.solvolor.player.genre.Genre;
import jp.solvolor.player.genre.GenreResultAdapter;
import jp.solvolor.player.model.genre.GenreIncludeStations;
import jp.solvolor.player.model.genre.GenreStationList;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.view.GenreResultView;
import jp.solvolor.singleton.StationsByArea;

public class FragmentGenreBase extends SolvolorFragmentBase {
    /**
     * This value is passed into every program detail opened from the list, so subclasses set it
     * before showing results.
     */
    protected V6FragmentLookUpResult.SearchType mSearchType = V6FragmentLookUpResult.SearchType.OTHER;
    /**
     * The list starts empty so that the count methods and showGenreResult work before any data
     * arrives.
     */
    GenreStationList mGenreStationList = new GenreStationList();

    protected void showGenreResult(LinearLayout viewGenre, String genreId) {
        // Earlier views are cleared so each call replaces the whole list instead of appending
        // duplicates.
        viewGenre.removeAllViews();
        GenreResultView genreView = null;
        for (String genreIdArr : mGenreStationList.getGenreStations().keySet()) {
            List<Program> programArr = mGenreStationList.getProgramList(genreIdArr);
            Genre genre = RealmOperation.getGenreWithId(genreIdArr);
            // genreView keeps the last view built, so the margin below is applied only to the
            // final genre.
            genreView = new GenreResultView(env, genre);
            genreView.setAdapter(new GenreResultAdapter(env, programArr, genreId,
                    program -> {
                        String stationId = program.getStationId();
                        String localAreaId = StationsByArea.getInstance().getCurrentLocationId();
                        // The area for the tapped program's station is resolved from the current
                        // location before the detail screen is built.
                        String areaId = env.getSolvolor().strictAreaOrRegion(localAreaId, stationId, 0).getAreaOrRegionId();
                        //番組詳細へ
                        V6FragmentHomeDetailProgram programDetailFragment = V6FragmentHomeDetailProgram.createTimeShift(
                                3,
                                stationId,
                                areaId,
                                program.getTimeStart(),
                                program.toSolvolorProgramItem(),
                                false,
                                true,
                                true,
                                -1,
                                mSearchType,
                                "genre"
                        );
                        // The detail is pushed onto the root fragment, any full-screen fragment is
                        // cleared, and the list is then scrolled back to the genre the program
                        // came from.
                        BaseFragment rootFragment = (BaseFragment) env.act.getFragmentController().rootFragment();
                        rootFragment.addFragment(programDetailFragment);
                        env.act.getFragmentController().clearFullScreenFragment();
                        onClickExpandAfter(genreIdArr);
                    }

            ));
            genreView.changeExpandVisibility();
            viewGenre.addView(genreView);
        }
        // genreView stays null when there are no genres, and then no margin is shown.
        if (genreView != null) {
            genreView.showMargin();
        }
    }

    protected int countGenreResultSize() {
        return mGenreStationList.getTotalSize();
    }

    protected int totalCount() {
        return mGenreStationList.getTotalCount();
    }

    public void onClickExpandAfter(String genreOrKeyword) {
        // Counts the genres before the first one with a matching id: ids [g1, g2, g3] and "g2"
        // give 2. When nothing matches, the count equals the list size, which getExpandViewTop
        // must handle.
        int genreScrollPosition = 0;
        for (GenreIncludeStations genre : mGenreStationList.getGenreList()) {
            if (genre.getGenreId().equals(genreOrKeyword)) {
                break;
            }
            genreScrollPosition++;
        }

        boolean isGenreRegister = env.getFragment() instanceof FragmentGenreRegister;
        int top = getExpandViewTop(genreScrollPosition);

        NestedScrollView scrollViewProgram = (NestedScrollView) getView().findViewById(R.id.scroll_view_program);
        scrollViewProgram.scrollTo(0, top);
    }

    /**
     * The default offset of 0 scrolls to the top, and overrides supply the real position of the
     * child.
     */
    protected int getExpandViewTop(int position) {
        return 0;
    }
}

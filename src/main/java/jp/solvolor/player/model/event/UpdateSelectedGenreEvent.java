/*
 * Holds the caller's ArrayList of genre ids by reference; getGenreIdList returns that same list,
 * unchecked for null.
 */
package jp.solvolor.player.model.event;

import java.util.ArrayList;

/**
 * ジャンル選択更新
 */

public class UpdateSelectedGenreEvent {

    private ArrayList<String> mGenreIdList;

    public UpdateSelectedGenreEvent(ArrayList<String> genreIdList) {
        mGenreIdList = genreIdList;
    }

    public ArrayList<String> getGenreIdList() {
        return mGenreIdList;
    }
}

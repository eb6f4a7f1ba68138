/*
 * Gson model of a genre list in which each genre holds stations with their programs, plus a
 * program_count total. getGenreStations turns the list into a map from genre id to Program list,
 * built on the first non-empty call and cached in mGenreStations. getProgramList looks a genre up
 * through that map. getTotalSize counts stations directly from genreList.
 */
package jp.solvolor.player.model.genre;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import jp.solvolor.player.model.program.Program;

public class GenreStationList implements Serializable {

    @SerializedName("genre_list")
    private ArrayList<GenreIncludeStations> genreList;
    @SerializedName("program_count")
    private int totalCount;

    /**
     * Cache for getGenreStations; LinkedHashMap keeps genres in genreList order.
     */
    private LinkedHashMap<String, List<Program>> mGenreStations = new LinkedHashMap<>();

    public ArrayList<GenreIncludeStations> getGenreList() {
        return genreList;
    }

    public void setGenreList(ArrayList<GenreIncludeStations> genreList) {
        this.genreList = genreList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * ジャンルごとの番組に変換する
     *
     * @return LinkedHashMap(id,ジャンル/番組リスト)
     */
    public HashMap<String, List<Program>> getGenreStations() {
        // Once the cache is filled it is returned as is, even if setGenreList later replaces the
        // list.
        if (!mGenreStations.isEmpty()) {
            return mGenreStations;
        }
        if (genreList == null) {
            return mGenreStations;
        }

        for (GenreIncludeStations genreIncludeStations : genreList) {
            ArrayList<Program> entryList = new ArrayList<>();
            ArrayList<Program> headList = new ArrayList<>();

            for (int i = 0; i < genreIncludeStations.getStations().size(); i++) {
                GenreIncludeStations.Station station = genreIncludeStations.getStations().get(i);
                Program program = station.getProgram();
                // Each Program is mutated in place to carry its station's id, so the objects
                // reachable through genreList change too; a station with a null program throws
                // here.
                program.setStationId(station.getStationId());
                entryList.add(program);
            }
            if (!headList.isEmpty()) {
                entryList.addAll(0, headList);
            }
            // A repeated genre id replaces the earlier list but keeps its original map position.
            mGenreStations.put(genreIncludeStations.getGenreId(), entryList);
        }
        return mGenreStations;
    }

    public List<Program> getProgramList(String genreId) {
        return getGenreStations().get(genreId);
    }

    /**
     * Sums station counts across genres, for example 3 and 2 stations give 5; it ignores
     * totalCount and the cache.
     */
    public int getTotalSize() {
        if (genreList == null) {
            return 0;
        }
        int totalSize = 0;
        for (GenreIncludeStations g : genreList) {
            totalSize += g.getStations().size();
        }
        return totalSize;
    }

}

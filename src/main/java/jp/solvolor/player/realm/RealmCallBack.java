/*
 * Listener for the results of favourite-program, on-air-song and popular-program fetches. All
 * three methods have empty default bodies, so an implementer overrides only the callbacks it needs
 * and the others do nothing.
 */
package jp.solvolor.player.realm;

import java.util.List;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.SolvolorFeed;
import jp.solvolor.player.model.PopularProgramResponse;

public interface RealmCallBack {

    /**
     * お気に入り番組の取得に成功した時に呼び出される
     *
     * @param items お気に入り番組リスト
     */
    default void onGetAllFavoriteProgramsSuccess(List<SolvolorProgram.Item> items) {
    }

    /**
     * オンエア楽曲の取得に成功した時に呼び出される
     *
     * @param feeds オンエア楽曲リスト
     */
    default void onGetAllOnAirSongsSuccess(List<SolvolorFeed> feeds) {
    }

    /**
     * 人気番組の取得に成功した時に呼び出される
     *
     * @param responses 人気番組のレスポンスリスト
     */
    default void onGetPopularProgramSuccess(List<PopularProgramResponse> responses) {
    }
}

/*
 * Both methods follow one pattern. Each fetches with the token, walks every list in the reply and
 * upserts each entry in Realm under the id of its list. Each then calls its own finish method on
 * the view. Programs and on-air songs are synced separately, through separate repository calls and
 * separate view callbacks.
 */
package jp.solvolor.presenter;

import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.contract.MyFavoriteProgramContract;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.realm.model.MyListNoaDTO;
import jp.solvolor.player.realm.model.MyListNoaListDTO;
import jp.solvolor.player.realm.model.MyListProgramDTO;
import jp.solvolor.player.realm.model.MyListProgramListDTO;
import jp.solvolor.repo.ApiRepository;

/**
 * Takes the account's my lists from the server into Realm; the view then reads them back. A
 * failed sync still finishes, so the view shows what is stored.
 */
public class MyFavoritePresenter extends BasePresenter<MyFavoriteProgramContract.MyFavoriteView> implements MyFavoriteProgramContract.Presenter {

    public MyFavoritePresenter(MyFavoriteProgramContract.MyFavoriteView view, ApiRepository repository) {
        super(view, repository);
    }

    @Override
    public void getSyncFavoriteProgram(String token, SolvolorManager solvolor, boolean isFromAreaChanged) {
        call(repository.getMyListProgram(token), owner -> {
            // A null set of lists, or a list with null programs, is skipped rather than treated as
            // an error.
            if (owner.getMyLists() != null) {
                for (MyListProgramListDTO list : owner.getMyLists()) {
                    if (list.getPrograms() == null) continue;
                    for (MyListProgramDTO program : list.getPrograms()) {
                        // Entries are only inserted or updated here; nothing in this method
                        // removes stored entries that are missing from the reply.
                        RealmOperation.insertOrUpdateMyFavoriteProgram(list.getId(), program, solvolor);
                    }
                }
            }
            // Called after every write, so the view reads the complete list.
            view.finishSyncFavoritePrograms();
        }, e -> {
            e.printStackTrace();
            view.finishSyncFavoritePrograms();
        });
    }

    @Override
    public void getSyncFavoriteOnAirProgram(String token, boolean isFromAreaChanged) {
        call(repository.getMyListNoa(token), owner -> {
            if (owner.getMylists() != null) {
                for (MyListNoaListDTO list : owner.getMylists()) {
                    if (list.getNoas() == null) continue;
                    for (MyListNoaDTO noa : list.getNoas()) {
                        // Each song is stored with the id of the list it came in; null song lists
                        // are skipped as above.
                        RealmOperation.insertOrUpdateMyFavoriteOnAirSong(list.getId(), noa);
                    }
                }
            }
            view.finishSyncOnAirPrograms();
        }, e -> {
            e.printStackTrace();
            view.finishSyncOnAirPrograms();
        });
    }
}

/*
 * Keeps one program's my list entry on the server in step with Realm. Each public method first
 * reads the stored entry and the current list id. It then sends the device request and, when
 * toAccount allows, the account request through finish. Post and update send the same request. The
 * account reply's version is written to Realm before the view hears of it.
 */
package jp.solvolor.presenter;

import android.provider.Settings;

import io.reactivex.Observable;
import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibClient.LoginState;
import jp.solvolor.LibClient.SolvolorManager;
import jp.solvolor.contract.EditMyFavoriteProgramContract;
import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.realm.model.MyListProgramDTO;
import jp.solvolor.repo.MyListApiResDTO;
import jp.solvolor.repo.ApiRepository;

/**
 * Sends an edit of a saved program to the my list API: the device's copy always, the account's
 * copy for a logged-in, non-trial session, as MyListUtils does. The view is told when the
 * account's request ends. The entry is read from Realm at once, so a delete may follow.
 */
public class EditMyFavoriteProgramPresenter extends BasePresenter<EditMyFavoriteProgramContract.EditMyFavoriteView> implements EditMyFavoriteProgramContract.Presenter {

    public EditMyFavoriteProgramPresenter(EditMyFavoriteProgramContract.EditMyFavoriteView view, ApiRepository repository) {
        super(view, repository);
    }

    /**
     * Only a logged-in session that needs no session update and is not on the interim members
     * trial writes to the account's list; in any other state only the device copy is sent.
     */
    private static boolean toAccount(SolvolorManager solvolor) {
        LoginState loginState = solvolor.getLoginState();
        return loginState.isLogin() && !loginState.isSessionUpdateRequired() && !loginState.account_data.isIntermMembersTrial;
    }

    /**
     * The device copy is keyed by the Android ID, read through the activity's content resolver.
     */
    private static String deviceId(SolvolorManager solvolor) {
        return Settings.Secure.getString(solvolor.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void postMyFavoriteProgram(SolvolorManager solvolor, SolvolorProgram.Item program) {
        MyListProgramDTO dto = RealmOperation.getRealmFavoriteProgram(program);
        int id = RealmOperation.getCurrentMyListProgramId();
        // With no stored entry, or no current list (-1), nothing is sent and the view is never
        // told.
        if (dto == null || id == -1) {
            return;
        }
        String token = solvolor.getAreaAuthResult().getAuthToken();
        // The key is taken before any request starts; the success handler uses this value and does
        // not read dto again.
        String key = dto.getKey();
        // The device request's reply is ignored and its failure is only printed; the view hears
        // only of the account request.
        call(repository.postLocalMyListProgram(token, deviceId(solvolor), String.valueOf(id), dto), res -> {
        }, Throwable::printStackTrace);
        if (toAccount(solvolor)) {
            finish(repository.postMyListProgram(token, String.valueOf(id), dto),
                    res -> RealmOperation.updateMyFavoriteProgramVersion(id, key, res.getVersion(), res.getAddedAt()));
        }
    }

    @Override
    public void updateMyFavoriteProgram(SolvolorManager solvolor, SolvolorProgram.Item program) {
        // An update sends exactly what a post sends.
        postMyFavoriteProgram(solvolor, program);
    }

    @Override
    public void deleteMyFavoriteProgram(SolvolorManager solvolor, SolvolorProgram.Item program) {
        MyListProgramDTO dto = RealmOperation.getRealmFavoriteProgram(program);
        int id = RealmOperation.getCurrentMyListProgramId();
        if (dto == null || id == -1) {
            return;
        }
        String token = solvolor.getAreaAuthResult().getAuthToken();
        call(repository.deleteLocalMyListProgram(token, deviceId(solvolor), String.valueOf(id), dto), res -> {
        }, Throwable::printStackTrace);
        if (toAccount(solvolor)) {
            // The account delete needs only the entry's key; its reply updates the list's version,
            // not the program's.
            finish(repository.deleteMyListProgram(token, String.valueOf(id), dto.getKey()),
                    res -> RealmOperation.updateMyFavoriteProgramListVersion(id, res.getVersion()));
        }
    }

    /**
     * Runs onSuccess first, so Realm already holds the new version when the view is told; the view
     * gets null on success and the Throwable on failure.
     */
    private void finish(Observable<MyListApiResDTO> request, io.reactivex.functions.Consumer<MyListApiResDTO> onSuccess) {
        call(request, res -> {
            onSuccess.accept(res);
            view.onFinishApiRequest(null);
        }, view::onFinishApiRequest);
    }
}

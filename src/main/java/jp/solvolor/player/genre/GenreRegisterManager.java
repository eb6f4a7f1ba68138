/*
 * Keeps in memory the full program and personality genre lists, plus the subset of each that is
 * selected, and shares them through a lazily created singleton. load() rebuilds all four lists
 * from Realm, marking a genre selected when its id appears in the stored selected-genre records.
 * changeSelectedGenre toggles a genre in or out of the selection, and save() replaces the stored
 * records with the current selection. Adapters read the same list objects that the manager
 * mutates, and isSelectedMax caps each selection at three outside the two change modes.
 */
package jp.solvolor.player.genre;

import android.content.Context;

import java.util.ArrayList;

import jp.solvolor.player.realm.RealmOperation;
import jp.solvolor.player.realm.model.GenrePersonalityRealmDTO;
import jp.solvolor.player.realm.model.GenreProgramRealmDTO;
import jp.solvolor.player.realm.model.GenreSelectedRealmDTO;
import jp.solvolor.player.view.FirstView;

public class GenreRegisterManager {
    private ArrayList<Genre> mProgramGenreList = new ArrayList<>();
    private ArrayList<Genre> mPersonalityGenreList = new ArrayList<>();
    /**
     * After load, these hold the same Genre objects as the full lists. This matters because
     * contains and remove match by identity, given that Genre keeps the default equals.
     */
    private ArrayList<Genre> mSelectedProgramGenreList = new ArrayList<>();
    private ArrayList<Genre> mSelectedPersonalityGenreList = new ArrayList<>();

    public static GenreRegisterManager getInstance() {
        // The nested holder class is initialised only once, on the first call, and that is when
        // the single instance is built.
        return GenreRegisterManagerHolder.instance;
    }

    public FirstView createFirstView(Context context, GenreRegisterMode mode, FirstView.FirstViewTouchListener listener) {
        // A FirstView is built only in register mode, and every other mode returns null.
        if (mode == GenreRegisterMode.register) {
            return new FirstView(context, listener);
        } else {
            return null;
        }
    }

    public ArrayList<Genre> getProgramGenreList() {
        return mProgramGenreList;
    }

    public ArrayList<Genre> getPersonalityGenreList() {
        return mPersonalityGenreList;
    }

    public ArrayList<Genre> getSelectedGenreList() {

        // Builds a new list on each call with program genres first, then personality genres, so
        // editing the result leaves the manager's lists unchanged.
        ArrayList<Genre> selectedGenreList = new ArrayList<>();
        selectedGenreList.addAll(mSelectedProgramGenreList);
        selectedGenreList.addAll(mSelectedPersonalityGenreList);

        return selectedGenreList;
    }

    public ArrayList<Genre> getSelectedProgramGenreList() {
        return mSelectedProgramGenreList;
    }

    public ArrayList<Genre> getSelectedPersonalityGenreList() {
        return mSelectedPersonalityGenreList;
    }

    public void save() {
        ArrayList<Genre> selectedGenreList = getSelectedGenreList();

        // With nothing selected this returns before deleting anything, so the previously stored
        // records stay in Realm.
        if (selectedGenreList.size() == 0) {
            return;
        }

        // Stored records are deleted before the inserts so that they end up matching the current
        // selection instead of a union with older choices.
        RealmOperation.deleteSelectedGenre();

        for (int i = 0; i < selectedGenreList.size(); i++) {
            Genre genre = selectedGenreList.get(i);

            GenreSelectedRealmDTO genreSelectedRealmDTO = new GenreSelectedRealmDTO();
            genreSelectedRealmDTO.setId(genre.id);
            genreSelectedRealmDTO.setName(genre.name);
            RealmOperation.insertOrUpdateSelectedGenre(genreSelectedRealmDTO);
        }
    }

    public void load() {
        // The lists are cleared in place rather than replaced, so adapters holding these list
        // objects see the new contents.
        mProgramGenreList.clear();
        mPersonalityGenreList.clear();
        mSelectedProgramGenreList.clear();
        mSelectedPersonalityGenreList.clear();

        //ProgramGenreList作成
        for (GenreProgramRealmDTO genre : RealmOperation.getProgramGenre()) {
            Genre item = genre.toGenre();
            mProgramGenreList.add(item);
            // Each genre triggers a fresh read of the stored selection. An id that appears in both
            // source lists is marked selected in both.
            if (isSelected(item.id)) {
                mSelectedProgramGenreList.add(item);
            }
        }
        //PersonalityGenreList作成
        for (GenrePersonalityRealmDTO personality : RealmOperation.getPersonalityGenre()) {
            Genre item = personality.toGenre();

            mPersonalityGenreList.add(item);
            if (isSelected(item.id)) {
                mSelectedPersonalityGenreList.add(item);
            }
        }
    }

    /**
     * ジャンルを選択済みか判定する
     */
    private boolean isSelected(String id) {
        //選択されているジャンルのリストを取得
        for (GenreSelectedRealmDTO selected : RealmOperation.getSelectedGenre()) {
            // Matching uses the id alone; the stored name is not compared.
            if (id.equals(selected.getId())) {
                return true;
            }
        }
        return false;
    }

    public void changeSelectedGenre(Genre genre, boolean isProgram) {
        // Toggles the genre: it is removed if it is already in the chosen set and added otherwise,
        // with no limit check here.
        if (isSelected(genre, isProgram)) {
            remove(genre, isProgram);
        } else {
            add(genre, isProgram);
        }
    }

    boolean isSelected(Genre genre,boolean isProgram) {
        // isProgram picks which selected list to search.
        ArrayList<Genre> genreList = (isProgram) ? mSelectedProgramGenreList : mSelectedPersonalityGenreList;
        return genreList.contains(genre);
    }

    boolean isSelectedMax(GenreRegisterMode currentMode,boolean isProgram) {
        // The two change modes never report the maximum, so no genre is disabled there.
        if(currentMode == GenreRegisterMode.changeInHome || currentMode == GenreRegisterMode.changeInMyPage ) {
            return false;
        }

        if(isProgram) {
            // Reports the maximum once three or more genres are selected; for example, two
            // selected gives false and three gives true.
            return (mSelectedProgramGenreList.size() < 3) ? false : true;
        }
        else {
            return (mSelectedPersonalityGenreList.size() < 3) ? false : true;
        }

    }

    private void add(Genre genre,boolean isProgram) {
        if(isProgram) {
            mSelectedProgramGenreList.add(genre);
        }
        else {
            mSelectedPersonalityGenreList.add(genre);
        }
    }

    private void remove(Genre genre,boolean isProgram) {
        if(isProgram) {
            // Removes the first entry that is the same object; if the genre is absent, the list is
            // unchanged.
            mSelectedProgramGenreList.remove(genre);
        }
        else {
            mSelectedPersonalityGenreList.remove(genre);
        }
    }

    private static class GenreRegisterManagerHolder {
        private static final GenreRegisterManager instance = new GenreRegisterManager();
    }

    public enum GenreRegisterMode {
        register(0),
        changeInHome(1),
        changeInMyPage(2),
        search(3);

        public final int value;

        GenreRegisterMode(final int n) {
            this.value = n;
        }

        /**
         * Any index outside 0 to 2, including negative values, maps to search. This overload takes
         * an int, unlike the enum's built-in valueOf(String).
         */
        public static GenreRegisterMode valueOf(int index) {
            switch (index) {
                case 0:
                    return register;
                case 1:
                    return changeInHome;
                case 2:
                    return changeInMyPage;
                default:
                    return search;
            }
        }
    }
}

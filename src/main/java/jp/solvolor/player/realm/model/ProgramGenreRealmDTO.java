/*
 * Realm link holder for a program's genre pair: one genre for the program and one for its
 * personality. The two copy overloads accept the old SolvolorProgram and the new Program genre
 * formats. Instead of copying genre fields, they fetch the matching GenreProgramRealmDTO and
 * GenrePersonalityRealmDTO through RealmOperation by id. The to-methods turn those linked objects
 * back into either format.
 */
package jp.solvolor.player.realm.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.player.genre.Genre;
import jp.solvolor.player.model.program.Program;
import jp.solvolor.player.realm.RealmOperation;

/**
 * Realm用の番組ジャンル
 */
public class ProgramGenreRealmDTO extends RealmObject{

    @SerializedName("program")
    private GenreProgramRealmDTO genreProgram;

    @SerializedName("personality")
    private GenrePersonalityRealmDTO genrePersonality;

    public ProgramGenreRealmDTO() {
    }

    /**
     * Unlike the overload below, a null programGenre throws NullPointerException here; a null
     * program or personality part leaves the current link unchanged rather than clearing it.
     */
    public void copy(SolvolorProgram.ProgramGenre programGenre) {

        if (programGenre.getProgram() != null) {
            // Whatever RealmOperation returns for this id is linked as is, so the genre data comes
            // from Realm rather than from programGenre itself.
            GenreProgramRealmDTO realmGenreProgramDTO = RealmOperation.getGenreProgramRealmDTO(programGenre.getProgram().id);
            this.setGenreProgram(realmGenreProgramDTO);
        }

        if (programGenre.getPersonality() != null) {
            GenrePersonalityRealmDTO realmGenrePersonalityDTO = RealmOperation.getGenrePersonalityRealmDTO(programGenre.getPersonality().id);
            this.setGenrePersonality(realmGenrePersonalityDTO);
        }
    }

    /**
     * 新形式の番組ジャンル情報からRealm用番組ジャンル情報へコピーする
     */
    public void copy(Program.ProgramGenre programGenre) {

        // Returns with both links untouched when there is no genre data.
        if (programGenre == null) {
            return;
        }

        if (programGenre.getProgram() != null) {
            GenreProgramRealmDTO realmGenreProgramDTO = RealmOperation.getGenreProgramRealmDTO(programGenre.getProgram().id);
            this.setGenreProgram(realmGenreProgramDTO);
        }

        if (programGenre.getPersonality() != null) {
            GenrePersonalityRealmDTO realmGenrePersonalityDTO = RealmOperation.getGenrePersonalityRealmDTO(programGenre.getPersonality().id);
            this.setGenrePersonality(realmGenrePersonalityDTO);
        }
    }

    /**
     * Realm用番組ジャンル情報から旧形式の番組ジャンル情報へ変換する
     */
    public SolvolorProgram.ProgramGenre toSolvolorProgramGenre() {

        // A new result is built on each call; a missing link leaves the matching part of the
        // result unset.
        SolvolorProgram.ProgramGenre result = new SolvolorProgram.ProgramGenre();

        if (getGenreProgram() != null) {
            SolvolorProgram.Genre genreProgram = getGenreProgram().toGenreProgram();
            result.setProgram(genreProgram);
        }

        if (getGenrePersonality() != null) {
            SolvolorProgram.Genre genrePersonality = getGenrePersonality().toGenrePersonality();
            result.setPersonality(genrePersonality);
        }

        return result;
    }

    /**
     * Realm用番組ジャンル情報から新形式の番組ジャンル情報へ変換する
     */
    public Program.ProgramGenre toProgramGenre() {

        // Works like the old-format conversion, but each linked object builds the new Genre type
        // through toGenre.
        Program.ProgramGenre result = new Program.ProgramGenre();

        if (getGenreProgram() != null) {
            Genre genreProgram = getGenreProgram().toGenre();
            result.setProgram(genreProgram);
        }

        if (getGenrePersonality() != null) {
            Genre genrePersonality = getGenrePersonality().toGenre();
            result.setPersonality(genrePersonality);
        }

        return result;
    }

    /**
     * The getter and setter pairs expose the links directly; a set replaces the link, not the
     * linked genre object.
     */
    public GenreProgramRealmDTO getGenreProgram() {
        return genreProgram;
    }

    public void setGenreProgram(GenreProgramRealmDTO genreProgram) {
        this.genreProgram = genreProgram;
    }

    public GenrePersonalityRealmDTO getGenrePersonality() {
        return genrePersonality;
    }

    public void setGenrePersonality(GenrePersonalityRealmDTO genrePersonality) {
        this.genrePersonality = genrePersonality;
    }
}

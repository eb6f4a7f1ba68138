/*
 * Stores one genre as a Realm row keyed by its string id and turns it into either a
 * SolvolorProgram.Genre or a player Genre. Both converters copy only id and name, so index is kept
 * in the row but lost on conversion.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.player.genre.Genre;

public class GenrePersonalityRealmDTO extends RealmObject {
    @PrimaryKey
    private String id;
    private String name;
    /**
     * Set through setIndex; neither converter reads it.
     */
    private int index;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Copies only id and name into a new SolvolorProgram.Genre on each call.
     */
    public SolvolorProgram.Genre toGenrePersonality() {
        SolvolorProgram.Genre realmGenre = new SolvolorProgram.Genre();
        realmGenre.id = this.getId();
        realmGenre.name = this.getName();
        return realmGenre;
    }

    /**
     * Returns a fresh Genre on each call, so changing it leaves the row untouched.
     */
    public Genre toGenre() {
        Genre genre = new Genre();
        genre.id = this.getId();
        genre.name = this.getName();
        return genre;
    }
}

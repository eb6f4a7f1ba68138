/*
 * Stores one selected genre as a Realm row of id and name, keyed by id, so each genre id appears
 * at most once.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class GenreSelectedRealmDTO extends RealmObject {

    @PrimaryKey
    private String id;
    private String name;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }
}

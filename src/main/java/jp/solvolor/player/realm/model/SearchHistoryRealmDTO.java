/*
 * Holds a list of strings under a primary key that the constructor sets to zero; this class has no
 * setter for that key, and the list starts empty, not null.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SearchHistoryRealmDTO extends RealmObject {
    @PrimaryKey
    private int primaryKey;

    private RealmList<String> list;

    public SearchHistoryRealmDTO() {
        this.primaryKey = 0;
        setList(new RealmList<String>());
    }

    public RealmList<String> getList() {
        return list;
    }

    public void setList(RealmList<String> list) {
        this.list = list;
    }
}

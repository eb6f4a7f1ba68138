/*
 * Realm row that roots the on-air song my lists, holding them in one ordered list.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The owner of the on-air song my lists (one row).
 */
public class MyListNoaOwnerDTO extends RealmObject {

    @PrimaryKey
    private String id;

    private RealmList<MyListNoaListDTO> mylists;

    public static final String MYLIST_NOA_OWNER = "MYLIST_NOA_OWNER";

    /**
     * Every instance built with new gets the same key, so upserting owners keeps a single row, and
     * each starts with an empty list, never null.
     */
    public MyListNoaOwnerDTO() {
        id = MYLIST_NOA_OWNER;
        mylists = new RealmList<>();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RealmList<MyListNoaListDTO> getMylists() {
        return mylists;
    }

    public void setMylists(RealmList<MyListNoaListDTO> mylists) {
        this.mylists = mylists;
    }
}

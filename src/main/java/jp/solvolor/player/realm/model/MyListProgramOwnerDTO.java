/*
 * Realm object holding the user's list collections: the constructor sets the primary key to the
 * MYLIST_PROGRAM_OWNER constant, and the mylists JSON name lets Gson fill myLists straight from a
 * response.
 */
package jp.solvolor.player.realm.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * My番組をRealmで管理するためのモデル
 */
public class MyListProgramOwnerDTO extends RealmObject {

    public static final String MYLIST_PROGRAM_OWNER = "MYLIST_PROGRAM_OWNER";

    @PrimaryKey
    private String id;

    @SerializedName("mylists")
    private RealmList<MyListProgramListDTO> myLists;

    public MyListProgramOwnerDTO(){
        id = MYLIST_PROGRAM_OWNER;
        // Starting with an empty list keeps getMyLists from returning null before anything has
        // been added.
        myLists = new RealmList<>();
    }

    /**
     * primary key
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RealmList<MyListProgramListDTO> getMyLists() {
        return myLists;
    }

    public void setMyLists(RealmList<MyListProgramListDTO> myLists) {
        this.myLists = myLists;
    }
}

/*
 * Realm row for one entry of an on-air song my list, linking to the song row and holding its sync
 * flag. MyListNoaListDTO keeps these entries in its list.
 */
package jp.solvolor.player.realm.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One entry of an on-air song my list: the song and when it was added.
 */
public class MyListNoaDTO extends RealmObject {

    @PrimaryKey
    private String id;

    private String version;

    private String key;

    /**
     * Gson reads this field from the JSON key added_at; every other field, isSynced included, maps
     * to a key of its own name.
     */
    @SerializedName("added_at")
    private String addedAt;

    private boolean isSynced;

    /**
     * A to-one link that may be null; deleting this entry leaves the linked row in place.
     */
    private MyListAPINoaDTO noa;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getAddedAt() {
        return addedAt;
    }

    public void setAddedAt(String addedAt) {
        this.addedAt = addedAt;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    public MyListAPINoaDTO getNoa() {
        return noa;
    }

    public void setNoa(MyListAPINoaDTO noa) {
        this.noa = noa;
    }
}

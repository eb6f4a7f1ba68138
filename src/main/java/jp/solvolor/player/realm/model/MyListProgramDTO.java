/*
 * Realm row for one entry of a program my list, linking to a MyListAPIProgramDTO row and holding
 * its sync flag and an int week. MyListProgramListDTO keeps these entries in its list.
 */
package jp.solvolor.player.realm.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One entry of a program my list: the program and when it was added.
 */
public class MyListProgramDTO extends RealmObject {

    @PrimaryKey
    private String id;

    private String version;

    private String key;

    /**
     * Gson reads this field from the JSON key added_at; the other fields map to keys of their own
     * names.
     */
    @SerializedName("added_at")
    private String addedAt;

    private boolean isSynced;

    private int week;

    /**
     * A to-one link that may be null. Since the program row has a primary key, an upsert of this
     * entry also replaces the stored program with the same id, and deleting this entry leaves that
     * program row in place.
     */
    private MyListAPIProgramDTO program;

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

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public MyListAPIProgramDTO getProgram() {
        return program;
    }

    public void setProgram(MyListAPIProgramDTO program) {
        this.program = program;
    }
}

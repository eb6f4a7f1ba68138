/*
 * Realm row for one program my list, keyed by an int, with its label, version and ordered entries.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A program my list: its entries.
 */
public class MyListProgramListDTO extends RealmObject {

    @PrimaryKey
    private int id;

    private String label;

    private String version;

    /**
     * No initializer: getPrograms returns null on an object built with new until setPrograms runs.
     * A RealmList keeps insertion order and may hold the same entry twice.
     */
    private RealmList<MyListProgramDTO> programs;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public RealmList<MyListProgramDTO> getPrograms() {
        return programs;
    }

    public void setPrograms(RealmList<MyListProgramDTO> programs) {
        this.programs = programs;
    }
}

/*
 * Realm row for one on-air song my list, keyed by an int, with its label, version and ordered
 * entries. MyListNoaOwnerDTO holds these lists.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An on-air song my list: its entries.
 */
public class MyListNoaListDTO extends RealmObject {

    @PrimaryKey
    private int id;

    private String label;

    private String version;

    /**
     * No initializer: getNoas returns null on an object built with new until setNoas runs. A
     * RealmList keeps insertion order and may hold the same entry twice.
     */
    private RealmList<MyListNoaDTO> noas;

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

    public RealmList<MyListNoaDTO> getNoas() {
        return noas;
    }

    public void setNoas(RealmList<MyListNoaDTO> noas) {
        this.noas = noas;
    }
}

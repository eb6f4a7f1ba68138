/*
 * Persists the last chosen area and whether it should be saved, in one Realm row.
 */
package jp.solvolor.player.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class LastAreaRealmDTO extends RealmObject {
    /**
     * Both constructors set id to 0 and there is no setter, so every instance targets the same
     * single row.
     */
    @PrimaryKey
    private int id;
    public String lastAreaId;
    public boolean isSaveArea;

    public LastAreaRealmDTO() {
        id = 0;
        isSaveArea = false;
        id = 0;
    }

    public LastAreaRealmDTO(String lastAreaId, boolean isSaveArea) {
        this.id = 0;
        this.isSaveArea = false;
        this.lastAreaId = lastAreaId;
        this.isSaveArea = isSaveArea;
    }
}

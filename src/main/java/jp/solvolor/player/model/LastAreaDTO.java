/*
 * Plain holder for the last area id and save flag, copied field by field from a LastAreaRealmDTO.
 */
package jp.solvolor.player.model;

import jp.solvolor.player.realm.model.LastAreaRealmDTO;

public class LastAreaDTO {
    public String lastAreaId;
    public boolean isSaveArea;

    public LastAreaDTO() {
    }

    public LastAreaDTO(LastAreaRealmDTO lastAreaRealmDTO) {
        lastAreaId = lastAreaRealmDTO.lastAreaId;
        isSaveArea = lastAreaRealmDTO.isSaveArea;
    }
}

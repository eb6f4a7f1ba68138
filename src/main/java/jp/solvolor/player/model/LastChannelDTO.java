/*
 * Holds the last channel as a live flag, a station and a program item, set together or left
 * default.
 */
package jp.solvolor.player.model;

import jp.solvolor.LibBase.SolvolorProgram;
import jp.solvolor.LibBase.SolvolorStation;

public class LastChannelDTO {
    public boolean isLive;
    public SolvolorStation solvolorStation;
    public SolvolorProgram.Item solvolorProgram;

    public LastChannelDTO() {
    }

    public LastChannelDTO(boolean isLive, SolvolorStation solvolorStation, SolvolorProgram.Item solvolorProgram) {
        this.isLive = isLive;
        this.solvolorStation = solvolorStation;
        this.solvolorProgram = solvolorProgram;
    }
}

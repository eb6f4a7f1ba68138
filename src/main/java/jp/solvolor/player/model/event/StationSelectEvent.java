/*
 * Mutable event carrying a station id, an area region id, a play flag and an int mode. Every field
 * has a setter, so a receiver can change the event after it is posted. Strings are stored without
 * null checks.
 */
package jp.solvolor.player.model.event;

public class StationSelectEvent {

    private int mode;
    private String stationId;
    private String areaRegionId;
    private boolean bPlay;

    /**
     * The three-argument form leaves mode at its default 0, so a receiver cannot tell it apart
     * from an explicit mode of 0.
     */
    public StationSelectEvent(String stationId, String areaRegionId, boolean bPlay) {
        this.stationId = stationId;
        this.areaRegionId = areaRegionId;
        this.bPlay = bPlay;
    }

    public StationSelectEvent(int mode, String stationId, String areaRegionId, boolean bPlay) {
        this.mode = mode;
        this.stationId = stationId;
        this.areaRegionId = areaRegionId;
        this.bPlay = bPlay;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getAreaRegionId() {
        return areaRegionId;
    }

    public void setAreaRegionId(String areaRegionId) {
        this.areaRegionId = areaRegionId;
    }

    public boolean isbPlay() {
        return bPlay;
    }

    public void setbPlay(boolean bPlay) {
        this.bPlay = bPlay;
    }
}

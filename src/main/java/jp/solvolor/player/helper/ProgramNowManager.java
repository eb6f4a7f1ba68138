package jp.solvolor.Player.helper;

import jp.solvolor.LibBase.SolvolorStation;
import jp.solvolor.LibClient.SolvolorManager;

/**
 * The now-on-air screen's program helpers. Its program item is ProgramInfo (the
 * ProgramNowManager.ProgramInfo the old callers name).
 */
public class ProgramNowManager {
	/** The station's name in the station lists, or its id when no list has it. */
	public static String getStationName(SolvolorManager solvolor, String station_id){
		SolvolorStation station = station_id == null ? null : solvolor.findStationFromID(station_id);
		return station == null ? station_id : station.name;
	}
}

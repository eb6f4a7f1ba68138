/*
 * Maps string keys to program items; the tracker fills it per station.
 */
package jp.solvolor.player.loader;

import java.util.HashMap;

import jp.solvolor.LibBase.SolvolorProgram;

public class CurrentProgramInfo extends HashMap<String, SolvolorProgram.Item> {
	public CurrentProgramInfo() {
	}
}

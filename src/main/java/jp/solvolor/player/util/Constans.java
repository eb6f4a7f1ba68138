/*
 * Holds the RECOMMEND_PROGRAM key as a shared string constant.
 */
package jp.solvolor.player.util;

public class Constans {
	public static final String RECOMMEND = "RECOMMEND_PROGRAM";
}

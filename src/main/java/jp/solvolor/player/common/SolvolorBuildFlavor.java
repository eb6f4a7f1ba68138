/*
 * Holds one mutable static developer-mode flag, false until assigned.
 */
package jp.solvolor.player.common;

final class SolvolorBuildFlavor {
	public static boolean DEVELOPER_MODE;
}

/*
 * Two static values shared across the process, both zero until set.
 */
package jp.solvolor.singleton;

public class Timer {
    // 番組表,ライブの切り替わり時刻
    public static long programGuideTTL = 0;
    public static long liveTTL = 0;
}

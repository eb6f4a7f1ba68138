package jp.solvolor.player;

/**
 * The old time-free top: the time table base in its pink mode (the base tells its modes apart by
 * subclass, V6FragmentTimeTableBase:167, and the header player its tabs, V6HeaderPlayer:364).
 */
public class V6FragmentTimeFree extends V6FragmentTimeTableBase {
}

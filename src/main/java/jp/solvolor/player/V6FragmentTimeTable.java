package jp.solvolor.player;

/**
 * The old time table: the time table base in its blue mode (the base tells its modes apart by
 * subclass, V6FragmentTimeTableBase:167).
 */
public class V6FragmentTimeTable extends V6FragmentTimeTableBase {
}

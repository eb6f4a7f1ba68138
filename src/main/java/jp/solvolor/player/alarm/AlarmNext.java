/*
 * Pairs a program with the time of its next alarm and orders instances by that time alone, so
 * sorting a list puts the earliest alarm first.
 */
package jp.solvolor.player.alarm;

import jp.solvolor.player.realm.model.MyListAPIProgramDTO;

public class AlarmNext implements Comparable<AlarmNext> {
    final MyListAPIProgramDTO program;

    /**
     * AlarmNextインスタンスの生成時にセットされる.
     */
    final long next;

    public AlarmNext(MyListAPIProgramDTO fav, long next_alarm) {
        program = fav;
        next = next_alarm;
    }

    @Override
    public int compareTo(AlarmNext an) {
        if (next < an.next) {
            return -1;
        } else if (next > an.next) {
            return 1;
        } else {
            return 0;
        }
    }
}

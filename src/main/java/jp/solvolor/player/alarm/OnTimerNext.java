/*
 * Pairs a timer with one computed alarm time and orders these pairs by that time, so a list from
 * calcOntimerNext sorts earliest first.
 */
package jp.solvolor.player.alarm;

/**
 * 次にスケジューリングすべきアラームを一時的に持っておくだけの使い捨てデータ
 */
public class OnTimerNext implements Comparable<OnTimerNext>
{
	    public final OnTimer data;
	
	    /**
	     * 次のアラーム時刻
	     */
	    public final long next;

		public OnTimerNext(OnTimer data, long next)
		{
			this.data = data;
			this.next = next;
		}
	
	    @Override
	    public int compareTo(final OnTimerNext that)
	    {
	        return this.next < that.next ? -1 : this.next > that.next ? 1 : 0;
	    }
}

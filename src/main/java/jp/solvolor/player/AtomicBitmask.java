/*
 * An AtomicInteger whose bits are set or cleared with compare-and-set retry loops, with an
 * optional callback run after every call.
 */
package jp.solvolor.Player;

import java.util.concurrent.atomic.AtomicInteger;

import jp.solvolor.LibUtil.LogCategory;

//
// スレッドセーフな整数値ビットマスク
//
public class AtomicBitmask extends AtomicInteger {
	private static final long serialVersionUID = 5130101646503732811L;
	Runnable update_callback;
	LogCategory log;
	String name;
	public AtomicBitmask( String name, LogCategory log, int initial, Runnable update_callback ){
		super(initial);
		this.update_callback = update_callback;
		this.name = name;
		this.log = log;
	}

	/**
	 * ビットマスクの一部をONにします
	 */
	public void setBitMask(final int bits ,String reason ) {
	    int expect;
	    int update;
	    if( reason !=null ){
			log.d("AtomicBitmask:setBitmask %s %s %s",name,bits,reason);
	    }
	    // The loop ends without writing when the bits are already set. For value 0b0101 and bits
	    // 0b0100 no compareAndSet runs, yet the callback still fires.
	    do {
	        expect = this.get();
	        update = expect | bits;
	    } while ( expect != update && !this.compareAndSet(expect, update) );
		if( update_callback !=null){
			update_callback.run();
		}
	}

	/**
	 * ビットマスクの一部をOFFにします
	 */
	public void resetBitMask(int bits) {
	    int expect;
	    int update;
	    do {
	        expect = this.get();
	        // For example, value 0b0111 with bits 0b0010 gives 0b0101.
	        update = ( expect & (~bits) );
	    } while ( expect != update && !this.compareAndSet(expect, update ) );
		if( update_callback !=null){
			update_callback.run();
		}
	}
}

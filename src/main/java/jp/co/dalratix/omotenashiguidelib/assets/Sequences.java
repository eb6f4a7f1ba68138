/*
 * Set of Sequence objects that can be looked up by their sequential-code index instead of by
 * position. Because it extends HashSet, iteration order is not kept, and items equal by equals()
 * collapse into one on construction.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import java.util.HashSet;
import java.util.NoSuchElementException;

import jp.co.dalratix.omotenashiguidelib.Logger2;

import rx.Observable;
import rx.functions.Func1;

public class Sequences extends HashSet<Sequence> {

    public Sequences(Iterable<Sequence> list) {
        for (Sequence sequence: list) {
            add(sequence);
        }
    }

    /**
     * Streams every element through RxJava, keeps those whose getSequentialcodeIndex equals the
     * argument, and blocks for a single match. With no match, single() throws
     * NoSuchElementException, which is logged and turned into a null return, so callers must
     * null-check.
     */
    public Sequence get(final int index) {
        try {
            return Observable.from(this)
                    .filter(new Func1<Sequence, Boolean>() {
                        @Override
                        public Boolean call(Sequence sequence) {
                            return sequence.getSequentialcodeIndex() == index;
                        }
                    })
                    .toBlocking()
                    .single();
        } catch (IndexOutOfBoundsException | NoSuchElementException e) {
            Logger2.debug("index " + index + " not found");
            return null;
        }
    }
}

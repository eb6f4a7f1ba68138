/*
 * Holds one shared zero-length ParamNode array for callers needing emptiness.
 */
package app.alog.model;

import nodes.ParamNode;

/**
 * 要素ゼロの ParamNode 配列を共有する。<br />
 */
public abstract class EmptyArrays {
    public static final ParamNode[] EMPTY_ARRAY = new ParamNode[0];

}

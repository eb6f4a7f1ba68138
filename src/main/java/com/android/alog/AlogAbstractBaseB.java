/*
 * Empty abstract base whose constructor only calls Object's constructor.
 */
package com.android.alog;

public abstract class AlogAbstractBaseB {
    public AlogAbstractBaseB() {
        super();
    }
}

/*
 * Stateless abstract base; its sole constructor does nothing beyond super().
 */
package com.android.alog;

public abstract class AlogAbstractBaseC {

    public AlogAbstractBaseC() {
        super();
    }
}

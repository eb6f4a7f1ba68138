/*
 * Declares an abstract base class whose only member is an empty public no-argument constructor.
 */
package com.android.alog;

public abstract class AlogBase {

    /**
     * デフォルトコンストラクタ
     *
     */
    public AlogBase() {

    }
}

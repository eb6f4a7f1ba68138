/*
 * Checked exception for failed initialization, optionally wrapping the underlying cause.
 */
package jp.co.dalratix.omotenashiguidelib.exceptions;

public class InitializeFailException extends Exception {
    public InitializeFailException() {
    }

    public InitializeFailException(Throwable e) {
        super(e);
    }
}

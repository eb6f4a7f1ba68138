/*
 * Checked exception that carries no message or cause, so only its type conveys meaning.
 */
package jp.co.dalratix.omotenashiguidelib.exceptions;

public class ServiceNotEnableException extends Exception {
}

/*
 * Checked exception with no message or cause; NearSpotDecorator.getIcon catches it from
 * syncSpotData.
 */
package jp.co.dalratix.omotenashiguidelib.exceptions;

public class NetworkUnreachableException extends Exception {
}

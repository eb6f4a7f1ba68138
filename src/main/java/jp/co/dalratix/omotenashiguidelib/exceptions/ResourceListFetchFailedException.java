/*
 * Checked exception with no message or cause, caught alongside other sync failures in
 * NearSpotDecorator.getIcon.
 */
package jp.co.dalratix.omotenashiguidelib.exceptions;

public class ResourceListFetchFailedException extends Exception  {
}

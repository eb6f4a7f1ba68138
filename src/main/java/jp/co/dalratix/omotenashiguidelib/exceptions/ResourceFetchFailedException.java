/*
 * Checked exception that may wrap another Exception as its cause; NearSpotDecorator.getIcon also
 * catches it.
 */
package jp.co.dalratix.omotenashiguidelib.exceptions;

public class ResourceFetchFailedException extends Exception  {
    public ResourceFetchFailedException() {

    }

    public ResourceFetchFailedException(Exception e) {
        super(e);
    }
}

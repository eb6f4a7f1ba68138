// Stand-in for the guide SDK's missing API error.
package jp.co.dalratix.omotenashiguidelib.service;

public class ServiceErrorException extends Exception {
    public ServiceErrorException() {
    }

    public ServiceErrorException(Exception e) {
        super(e);
    }
}

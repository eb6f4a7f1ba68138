/*
 * Result of InfoDownloader.getInfo. The shared MISSING, LOADING and ERROR instances carry only a
 * label in error and no data, while a successful read is a new instance with a null error and the
 * text in data.
 */
package jp.solvolor.LibClient;

public class InfoDataStatus {
    public static InfoDataStatus MISSING = new InfoDataStatus("missing");
    public static InfoDataStatus LOADING = new InfoDataStatus("loading");
    public static InfoDataStatus ERROR = new InfoDataStatus("error");

    private String error;

    public String getError() {
        return error;
    }

    private String data;

    public String getData() {
        return data;
    }

    InfoDataStatus(String error) {
        this.error = error;
    }

    InfoDataStatus(String error, String data) {
        this.error = error;
        this.data = data;
    }
}

package com.android.alog;

/**
 * A stored log row: its id and its decrypted CSV line (LogIOManager.ReadTask, LogReader).
 */
public class StringPair {
    private final String first;
    private final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}

package com.android.alog;

/**
 * The data of one collection run, gathered by CommunicationThread in groups and turned into one
 * LogData by UtilModel.buildLogRecord.
 */
public class DataCollector {
    public LogData terminalData = new LogData();
    public LogData downloadData = new LogData();
    public LogData communicationData = new LogData();
    public LogData locationData = new LogData();
    public LogData systemResourceData = new LogData();
    public LogData statusData = new LogData();
    public LogData uploader = new LogData();

    private int sampleRate;

    public DataCollector(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}

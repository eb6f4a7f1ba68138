package com.android.alog;

/**
 * The serving cell at the end of a communication, built by UtilCommunication.buildEndCellData and
 * copied into a CellSample. Integer.MAX_VALUE marks a value that was not obtained.
 */
public class EndCellData {
    public int rsrp = Integer.MAX_VALUE;
    public int rsrq = Integer.MAX_VALUE;
    public int sinr = Integer.MAX_VALUE;
    public int eNodeBId = Integer.MAX_VALUE;
    public int sectorId = Integer.MAX_VALUE;
    public int pci = Integer.MAX_VALUE;
    public int earfcn = Integer.MAX_VALUE;
    public int bandCount = Integer.MAX_VALUE;
}

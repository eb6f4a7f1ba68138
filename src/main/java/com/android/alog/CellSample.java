/*
 * Holds one radio measurement sample: serving-cell scalars, three-slot arrays of per-cell
 * readings, a DataNrCellInfo metrics object, and cell, PCI and band lists. Callers fill it through
 * the setters and copyMeasurements, then pass it to CommunicationCollector, which reads the public
 * fields directly and sets index. The constructor leaves no array or metrics reference null, and
 * the collector relies on that when it reads them without checks.
 */
package com.android.alog;

public class CellSample {
    public long timestamp;
    public int rsrp;
    public int rsrq;
    public int sinr;
    public int cellId;
    public int sectorId;
    public int pci;
    public int cellBand;
    public int cellType;
    public int rxLevel;
    /**
     * computeResult groups pre-handover samples by this value when choosing the cell identity, and
     * only positive values take part there.
     */
    public int txLevel;
    public int networkMode;
    /**
     * When true, CommunicationCollector.addRecord stores this sample's index and several of its
     * values as the handover snapshot; a later flagged sample replaces an earlier one.
     */
    public boolean handover;
    public int seqNo;
    public String operatorName;
    public int mnc;
    public int tac;
    public int earfcn;
    public String networkType;
    public String simName;

    public int[] servingRsrp;
    public int[] servingRssi;
    public int[] servingRsrq;
    public int[] servingSinr;
    public int[] neighbourRsrp;
    public int[] neighbourRsrq;
    public int[] neighbourRssi;
    public int[] neighbourSinr;
    public int[] neighbourCsiRsrp;
    public int[] neighbourCsiSinr;
    public DataNrCellInfo signalMetrics;
    /**
     * CommunicationCollector sets this to the list size just before insertion, so the first sample
     * gets 0, which triggers the session-start capture in addRecord.
     */
    public int index;
    public int[] cellIds;
    public int[] pciList;
    public int[] bandList;
    public int typeCode;
    public int regCode;

    /**
     * Each per-cell array gets exactly three slots because copyMeasurements and
     * CommunicationCollector.appendRecord index 0 to 2 without checking length; the lists start
     * empty, and the two codes stay -1 until their setters run.
     */
    public CellSample() {
        servingRsrp = new int[3];
        servingRssi = new int[3];
        servingRsrq = new int[3];
        servingSinr = new int[3];
        neighbourRsrp = new int[3];
        neighbourRsrq = new int[3];
        neighbourRssi = new int[3];
        neighbourSinr = new int[3];
        neighbourCsiRsrp = new int[3];
        neighbourCsiSinr = new int[3];
        // The collector calls getters on this object with no null check, so setSignalMetrics must
        // not be passed null.
        signalMetrics = new DataNrCellInfo();
        cellIds = new int[0];
        pciList = new int[0];
        bandList = new int[0];
        typeCode = -1;
        regCode = -1;
    }

    public void setCellType(int cellType) {
        this.cellType = cellType;
    }

    /**
     * The array reference is stored, not copied, so later changes made by the caller show up here
     * and in any collector that took it; passing null replaces the empty default.
     */
    public void setBandList(int[] bandList) {
        this.bandList = bandList;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    /**
     * Shares timestamp, tac, rxLevel, txLevel and networkMode with setNetworkInfo, so whichever of
     * the two runs later wins.
     */
    public void setBasicInfo(long timestamp, int tac, int rxLevel, int txLevel, int networkMode, boolean handover, int seqNo) {
        this.timestamp = timestamp;
        this.tac = tac;
        this.rxLevel = rxLevel;
        this.txLevel = txLevel;
        this.networkMode = networkMode;
        this.handover = handover;
        this.seqNo = seqNo;
    }

    // Missing neighbour data is stored as Integer.MAX_VALUE
    public void copyMeasurements(EndCellData cellInfo, DataNeighborCell neighborCellInfo, DataNrNeighborCell nrCellInfo) {
        // A null cellInfo leaves the scalar values from earlier setters in place, while both array
        // blocks below are always overwritten; earfcn is never written here.
        if (cellInfo != null) {
            rsrp = cellInfo.rsrp;
            rsrq = cellInfo.rsrq;
            sinr = cellInfo.sinr;
            cellId = cellInfo.eNodeBId;
            sectorId = cellInfo.sectorId;
            pci = cellInfo.pci;
            cellBand = cellInfo.earfcn;
            cellType = cellInfo.bandCount;
        }
        if (neighborCellInfo != null) {
            // All three slots are rewritten on every call, so no value from a previous call
            // survives.
            for (int i = 0; i < 3; i++) {
                servingRsrp[i] = neighborCellInfo.getRegistered(i);
                servingRssi[i] = neighborCellInfo.getPci(i);
                servingRsrq[i] = neighborCellInfo.getRsrp(i);
                servingSinr[i] = neighborCellInfo.getRsrq(i);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                servingRsrp[i] = Integer.MAX_VALUE;
                servingRssi[i] = Integer.MAX_VALUE;
                servingRsrq[i] = Integer.MAX_VALUE;
                servingSinr[i] = Integer.MAX_VALUE;
            }
        }
        if (nrCellInfo != null) {
            for (int i = 0; i < 3; i++) {
                neighbourRsrp[i] = nrCellInfo.getNrIsRegistered(i);
                neighbourRsrq[i] = nrCellInfo.getNrPci(i);
                neighbourRssi[i] = nrCellInfo.getNrCsiRsrp(i);
                neighbourSinr[i] = nrCellInfo.getNrCsiRsrq(i);
                neighbourCsiRsrp[i] = nrCellInfo.getNrSsRsrp(i);
                neighbourCsiSinr[i] = nrCellInfo.getNrSsRsrq(i);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                neighbourRsrp[i] = Integer.MAX_VALUE;
                neighbourRsrq[i] = Integer.MAX_VALUE;
                neighbourRssi[i] = Integer.MAX_VALUE;
                neighbourSinr[i] = Integer.MAX_VALUE;
                neighbourCsiRsrp[i] = Integer.MAX_VALUE;
                neighbourCsiSinr[i] = Integer.MAX_VALUE;
            }
        }
    }

    public void setCellIds(int[] cellIds) {
        this.cellIds = cellIds;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public void setPciList(int[] pciList) {
        this.pciList = pciList;
    }

    public void setSignalMetrics(DataNrCellInfo signalMetrics) {
        this.signalMetrics = signalMetrics;
    }

    public void setRegCode(int regCode) {
        this.regCode = regCode;
    }

    /**
     * Same as setCellInfoBasic but also writes earfcn; the basic form leaves earfcn untouched.
     */
    public void setCellInfo(int rsrp, int rsrq, int sinr, int cellId, int sectorId, int pci, int cellBand, int earfcn) {
        this.rsrp = rsrp;
        this.rsrq = rsrq;
        this.sinr = sinr;
        this.cellId = cellId;
        this.sectorId = sectorId;
        this.pci = pci;
        this.cellBand = cellBand;
        this.earfcn = earfcn;
    }

    public void setCellInfoBasic(int rsrp, int rsrq, int sinr, int cellId, int sectorId, int pci, int cellBand) {
        this.rsrp = rsrp;
        this.rsrq = rsrq;
        this.sinr = sinr;
        this.cellId = cellId;
        this.sectorId = sectorId;
        this.pci = pci;
        this.cellBand = cellBand;
    }

    /**
     * CommunicationCollector.addRecord reads simName, networkType, earfcn, mnc and operatorName
     * from the first sample, so this must run before that sample is added.
     */
    public void setNetworkInfo(long timestamp, String simName, String networkType, int earfcn, int tac, int mnc, int rxLevel, int txLevel, int networkMode, String operatorName) {
        this.timestamp = timestamp;
        this.simName = simName;
        this.networkType = networkType;
        this.earfcn = earfcn;
        this.tac = tac;
        this.mnc = mnc;
        this.rxLevel = rxLevel;
        this.txLevel = txLevel;
        this.networkMode = networkMode;
        this.operatorName = operatorName;
    }
}

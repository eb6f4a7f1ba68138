/*
 * Gathers the CellSample records of one communication session and reduces them to summary values.
 * addRecord appends a sample and, for the first one, captures session-start values, a TrafficStats
 * baseline and a start communication type; for a sample flagged as a handover it captures a
 * handover snapshot. appendRecord appends a sample and overwrites the end-of-session fields, the
 * copied per-cell arrays, the end communication type and the received kilobytes. computeResult
 * runs after collection, needs at least two records, averages in-range readings and picks one cell
 * identity. Most measurement fields start at Integer.MAX_VALUE or -1 until a sample or
 * computeResult sets them.
 */
package com.android.alog;

import android.content.Context;
import android.net.TrafficStats;

import java.util.ArrayList;
import java.util.List;

public class CommunicationCollector {
    public int endRxSeq;
    public int rsrq;
    public int sectorId;
    public int rsrp;
    public int maxRsrq;
    /**
     * Fields prefixed last hold the values of the most recent appendRecord call; computeResult may
     * replace several of them with the handover snapshot.
     */
    public int lastBandwidth;
    public int lastMaxSinr;
    public int lastMode;
    public int bandwidth;
    /**
     * Raw list of CellSample in arrival order; each sample's index equals its position, which the
     * handover comparison in computeResult depends on.
     */
    public final List records;
    public long startTime;
    public final int[] servingRsrpArr;
    public int maxSinr;
    public final int[] neighbourRsrpArr;
    /**
     * Index of the latest sample passed to addRecord with the handover flag set; 0 means none, so
     * a flagged sample at index 0 is treated as no handover.
     */
    public int handoverCount;
    public int[] bandList;
    public int sStrength;
    public final int[] servingSinrArr;
    public int maxSinrRaw;
    public int[] lastBandList;
    public int pci;
    public int startCommType;
    public int startSeq;
    /**
     * TrafficStats total received bytes taken when the first sample arrived; rxKb is measured from
     * it.
     */
    public long startRxBytes;
    public int handoverBandwidth;
    public int signalLevel;
    public int asu;
    public int regCode;
    public int[] pciList;
    public int csiRsrq;
    public int minRsrp;
    public int[] cellIds;
    public int csiSinr;
    public final int[] neighbourCsiSinrArr;
    public String networkType;
    /**
     * A float so that computeResult can keep one decimal place of the SINR average.
     */
    public float sinr;
    public int lastTypeCode;
    public int band;
    public final int[] servingRsrqArr;
    public int maxRssi;
    public int csiRsrp;
    public long endTime;
    public long rxKb;
    public int endSeq;
    public int handoverPower;
    public final int[] neighbourCsiRsrpArr;
    public Context context;
    public int ssRsrp;
    public int ssSinr;
    public String cellName;
    public int earfcn;
    public int handoverStartSeq;
    public int mcc;
    public long minRssi;
    public int lastPower;
    public int handoverEndRxSeq;
    public int lastTac;
    public final int[] neighbourRsrqArr;
    public int rxSeq2;
    public int ssRsrq;
    public int maxRsrp;
    public final int[] servingRssiArr;
    public final int[] neighbourRssiArr;
    public int minRsrq;
    public int typeCode;
    public int sinrRaw;
    public final int[] neighbourSinrArr;
    public int handoverMaxSinrRaw;
    public int handoverMaxSinr;
    public int[] lastPciList;
    public int[] lastCellIds;
    public int endCommType2;
    public int handoverSinrRaw;
    public String operatorNameText;
    public int lastRegCode;
    public int tac;
    public int cellId;

    /**
     * Each field gets an explicit starting marker, so getters return Integer.MAX_VALUE,
     * Long.MAX_VALUE or -1 rather than 0 until a sample or computeResult supplies a value; the
     * list fields start empty rather than null.
     */
    public CommunicationCollector(Context context) {
        records = new ArrayList();
        rsrp = Integer.MAX_VALUE;
        rsrq = Integer.MAX_VALUE;
        sinr = 2.14748365E9f;
        cellId = -1;
        sectorId = -1;
        pci = -1;
        bandwidth = -1;
        signalLevel = -1;
        lastBandwidth = -1;
        lastPower = -1;
        handoverBandwidth = -1;
        handoverPower = -1;
        lastMode = 9;
        handoverCount = 0;
        band = -1;
        servingRsrpArr = new int[3];
        servingRsrqArr = new int[3];
        servingSinrArr = new int[3];
        servingRssiArr = new int[3];
        minRsrp = Integer.MAX_VALUE;
        maxRsrp = Integer.MAX_VALUE;
        minRssi = Long.MAX_VALUE;
        maxRssi = Integer.MAX_VALUE;
        minRsrq = Integer.MAX_VALUE;
        maxRsrq = Integer.MAX_VALUE;
        asu = Integer.MAX_VALUE;
        csiRsrp = Integer.MAX_VALUE;
        csiRsrq = Integer.MAX_VALUE;
        csiSinr = Integer.MAX_VALUE;
        sStrength = Integer.MAX_VALUE;
        maxSinr = Integer.MAX_VALUE;
        handoverMaxSinr = Integer.MAX_VALUE;
        ssRsrp = Integer.MAX_VALUE;
        ssRsrq = Integer.MAX_VALUE;
        ssSinr = Integer.MAX_VALUE;
        maxSinrRaw = Integer.MAX_VALUE;
        lastMaxSinr = Integer.MAX_VALUE;
        handoverMaxSinrRaw = Integer.MAX_VALUE;
        sinrRaw = Integer.MAX_VALUE;
        handoverSinrRaw = Integer.MAX_VALUE;
        neighbourRsrpArr = new int[3];
        neighbourRsrqArr = new int[3];
        neighbourRssiArr = new int[3];
        neighbourSinrArr = new int[3];
        neighbourCsiRsrpArr = new int[3];
        neighbourCsiSinrArr = new int[3];
        startSeq = Integer.MAX_VALUE;
        endSeq = Integer.MAX_VALUE;
        handoverStartSeq = Integer.MAX_VALUE;
        rxSeq2 = Integer.MAX_VALUE;
        endRxSeq = Integer.MAX_VALUE;
        handoverEndRxSeq = Integer.MAX_VALUE;
        startCommType = -1;
        endCommType2 = -1;
        cellIds = new int[0];
        lastCellIds = new int[0];
        pciList = new int[0];
        lastPciList = new int[0];
        bandList = new int[0];
        lastBandList = new int[0];
        typeCode = -1;
        lastTypeCode = -1;
        regCode = -1;
        lastRegCode = -1;
        this.context = context;
    }

    public int getMinRsrq() {
        return this.minRsrq;
    }

    public int getMaxRsrq() {
        return this.maxRsrq;
    }

    public int[] getServingRssiArr() {
        return this.servingRssiArr;
    }

    public int[] getServingRsrqArr() {
        return this.servingRsrqArr;
    }

    public int[] getServingSinrArr() {
        return this.servingSinrArr;
    }

    public int[] getServingRsrpArr() {
        return this.servingRsrpArr;
    }

    public int[] getNeighbourRssiArr() {
        return this.neighbourRssiArr;
    }

    public int[] getNeighbourSinrArr() {
        return this.neighbourSinrArr;
    }

    public int[] getNeighbourRsrqArr() {
        return this.neighbourRsrqArr;
    }

    public int[] getNeighbourRsrpArr() {
        return this.neighbourRsrpArr;
    }

    public int[] getNeighbourCsiRsrpArr() {
        return this.neighbourCsiRsrpArr;
    }

    public int[] getNeighbourCsiSinrArr() {
        return this.neighbourCsiSinrArr;
    }

    public int getPci() {
        return this.pci;
    }

    public int getLastMode() {
        return this.lastMode;
    }

    public int getRsrp() {
        return this.rsrp;
    }

    public int getRsrq() {
        return this.rsrq;
    }

    public int getSectorId() {
        return this.sectorId;
    }

    public float getSinr() {
        return this.sinr;
    }

    public int getSsRsrp() {
        return this.ssRsrp;
    }

    public int getSsRsrq() {
        return this.ssRsrq;
    }

    public int getSsSinr() {
        return this.ssSinr;
    }

    public int getRxSeq() {
        return this.rxSeq2;
    }

    public int[] getBandList() {
        return this.bandList;
    }

    public int[] getCellIds() {
        return this.cellIds;
    }

    public int[] getPciList() {
        return this.pciList;
    }

    public int getStartSeq() {
        return this.startSeq;
    }

    /**
     * The new sample's index is the list size before insertion, so the very first call gets 0.
     */
    public void addRecord(CellSample cellSample) {
        cellSample.index = records.size();
        this.records.add(cellSample);
        // Only the first sample sets the session-start fields; later addRecord calls leave them as
        // they are.
        if (cellSample.index == 0) {
            this.startTime = cellSample.timestamp;
            this.cellName = cellSample.simName;
            this.earfcn = cellSample.earfcn;
            this.networkType = cellSample.networkType;
            this.bandwidth = cellSample.rxLevel;
            this.signalLevel = cellSample.txLevel;
            this.mcc = cellSample.mnc;
            this.tac = cellSample.tac;
            this.band = cellSample.cellBand;
            this.minRsrp = cellSample.signalMetrics.getMcc();
            this.maxRsrp = cellSample.signalMetrics.getMnc();
            this.minRssi = cellSample.signalMetrics.getNci();
            this.maxRssi = cellSample.signalMetrics.getArfcn();
            this.minRsrq = cellSample.signalMetrics.getPci();
            this.maxRsrq = cellSample.signalMetrics.getSsRsrp();
            this.maxSinr = cellSample.signalMetrics.getSsbIndex();
            this.maxSinrRaw = cellSample.signalMetrics.getCsiIndex();
            this.sinrRaw = cellSample.signalMetrics.getRank();
            this.startSeq = cellSample.seqNo;
            this.rxSeq2 = cellSample.cellType;
            // Baseline that appendRecord subtracts when computing rxKb.
            this.startRxBytes = TrafficStats.getTotalRxBytes();
            // Must follow the mcc assignment above, since mcc is passed in; the second element
            // returned by getCommSystem2(context, 0) is adjusted with two signalMetrics readings
            // and the mcc, then normalized.
            startCommType = UtilCommunication.normalizeNetworkType(UtilCommunication.adjustNetworkType(context,
                    UtilCommunication.getCommSystem2(context, 0)[1],
                    cellSample.signalMetrics.getCsiSinr(), cellSample.signalMetrics.getSsbRsrp(),
                    this.mcc));

            this.cellIds = cellSample.cellIds;
            this.pciList = cellSample.pciList;
            this.bandList = cellSample.bandList;
            this.typeCode = cellSample.typeCode;
            this.regCode = cellSample.regCode;
            this.operatorNameText = cellSample.operatorName;
        }
        // Runs for any sample, first or not; a later flagged sample overwrites an earlier
        // snapshot, so the last handover wins.
        if (cellSample.handover) {
            this.handoverCount = cellSample.index;
            this.handoverBandwidth = cellSample.rxLevel;
            this.handoverPower = cellSample.txLevel;
            this.handoverMaxSinr = cellSample.signalMetrics.getSsbIndex();
            this.handoverMaxSinrRaw = cellSample.signalMetrics.getCsiIndex();
            this.handoverSinrRaw = cellSample.signalMetrics.getRank();
            this.handoverStartSeq = cellSample.seqNo;
            this.handoverEndRxSeq = cellSample.cellType;
        }
    }


    public int getStartCommType() {
        return this.startCommType;
    }

    /**
     * Unlike addRecord this ignores the handover flag and always overwrites the end fields; call
     * addRecord first, since rxKb subtracts startRxBytes, which is 0 until then.
     */
    public void appendRecord(CellSample cellSample) {
        cellSample.index = records.size();
        this.records.add(cellSample);
        this.lastBandwidth = cellSample.rxLevel;
        this.lastPower = cellSample.txLevel;
        this.lastMode = cellSample.networkMode;
        this.lastTac = cellSample.tac;
        this.maxSinr = cellSample.signalMetrics.getSsbIndex();
        this.lastMaxSinr = cellSample.signalMetrics.getCsiIndex();
        this.sinrRaw = cellSample.signalMetrics.getRank();
        // Values are copied into this object's own final arrays, so later changes to the sample's
        // arrays do not reach them; each sample array needs at least three entries.
        for (int i = 0; i < 3; i++) {
            this.servingRsrpArr[i] = cellSample.servingRsrp[i];
            this.servingRsrqArr[i] = cellSample.servingRsrq[i];
            this.servingSinrArr[i] = cellSample.servingSinr[i];
            this.servingRssiArr[i] = cellSample.servingRssi[i];
        }
        for (int i = 0; i < 3; i++) {
            this.neighbourRsrpArr[i] = cellSample.neighbourRsrp[i];
            this.neighbourRsrqArr[i] = cellSample.neighbourRsrq[i];
            this.neighbourRssiArr[i] = cellSample.neighbourRssi[i];
            this.neighbourSinrArr[i] = cellSample.neighbourSinr[i];
            this.neighbourCsiRsrpArr[i] = cellSample.neighbourCsiRsrp[i];
            this.neighbourCsiSinrArr[i] = cellSample.neighbourCsiSinr[i];
        }
        this.endSeq = cellSample.seqNo;
        this.endRxSeq = cellSample.cellType;
        this.endTime = cellSample.timestamp;
        this.endCommType2 = UtilCommunication.normalizeNetworkType(UtilCommunication.adjustNetworkType(context,
                UtilCommunication.getCommSystem2(context, 0)[1],
                cellSample.signalMetrics.getCsiSinr(), cellSample.signalMetrics.getSsbRsrp(),
                this.mcc));

        // Integer division truncates: 5000 bytes received since the first sample give 4.
        this.rxKb = (TrafficStats.getTotalRxBytes() - this.startRxBytes) / 1024;
        // These lists are stored by reference, unlike the per-cell arrays copied above.
        this.lastCellIds = cellSample.cellIds;
        this.lastPciList = cellSample.pciList;
        this.lastBandList = cellSample.bandList;
        this.lastTypeCode = cellSample.typeCode;
        this.lastRegCode = cellSample.regCode;
    }

    public int getMaxSinrRaw() {
        return this.maxSinrRaw;
    }

    /**
     * Returns maxSinr when the end type is 9, or when it is 2 and maxSinr is not
     * Integer.MAX_VALUE; otherwise tac, so end type 2 with maxSinr still Integer.MAX_VALUE returns
     * tac.
     */
    public int getRsrpValue() {
        if (this.endCommType2 == 9 || (this.endCommType2 == 2 && this.maxSinr != Integer.MAX_VALUE)) {
            return this.maxSinr;
        }
        return this.tac;
    }

    public String formatStartTime() {
        return DeviceInfoUtil.getCompactDateTime(this.startTime);
    }

    public String getCellName() {
        return this.cellName;
    }

    public int getTypeCode() {
        return this.typeCode;
    }

    public int getCellId() {
        return this.cellId;
    }

    public int getRegCode() {
        return this.regCode;
    }

    public int getCsiRsrp() {
        return this.csiRsrp;
    }

    public int getEarfcn() {
        return this.earfcn;
    }

    public int getCsiRsrq() {
        return this.csiRsrq;
    }

    public long getRxKb() {
        return this.rxKb;
    }

    public int getCsiSinr() {
        return this.csiSinr;
    }

    public int getSinrRaw() {
        return this.sinrRaw;
    }

    public int getMcc() {
        return this.mcc;
    }

    /**
     * Applies the same two-record minimum that computeResult uses to decide whether to do
     * anything.
     */
    public boolean hasEnoughRecords() {
        if (this.records == null || this.records.size() < 2) {
            DebugLog.logWarning("DataCommunicationList", "DataCommunicationList Collect Faile");
            return false;
        }
        return true;
    }

    public int getEndRxSeq() {
        return this.endRxSeq;
    }

    /**
     * Averages each reading over the samples whose value lies in its accepted range and stores the
     * rounded mean in the matching field; a field with no in-range sample keeps its previous
     * value. The argument only matters when it is 0.
     */
    public void computeResult(int CommunicationType) {
        float rsrpSum = 0.0f;
        float rsrqSum = 0.0f;
        float sinrSum = 0.0f;
        float asuSum = 0.0f;
        float csiRsrpSum = 0.0f;
        float csiRsrqSum = 0.0f;
        float csiSinrSum = 0.0f;
        float sStrengthSum = 0.0f;
        float ssRsrpSum = 0.0f;
        float ssRsrqSum = 0.0f;
        float ssSinrSum = 0.0f;
        int rsrpCount = 0;
        int rsrqCount = 0;
        int sinrCount = 0;
        int asuCount = 0;
        int csiRsrpCount = 0;
        int csiRsrqCount = 0;
        int csiSinrCount = 0;
        int sStrCount = 0;
        int ssRsrpCount = 0;
        int ssRsrqCount = 0;
        int ssSinrCount = 0;
        try {
            if (records == null) {
                return;
            }
            if (records.size() < 2) {
                return;
            }
            // For type 0 with a handover recorded, the end-of-session fields are replaced by the
            // snapshot addRecord took at the handover; without a handover only tac is replaced, by
            // the tac of the last appended sample.
            if (CommunicationType == 0) {
                if (handoverCount > 0) {
                    lastBandwidth = handoverBandwidth;
                    lastPower = handoverPower;
                    maxSinr = handoverMaxSinr;
                    sinrRaw = handoverSinrRaw;
                    lastMaxSinr = handoverMaxSinrRaw;
                    endSeq = handoverStartSeq;
                    endRxSeq = handoverEndRxSeq;
                } else {
                    DebugLog.logInfo("DataCommunicationList", "DL成功、ハンドダウン未発生。通信終了時のアンテナピクト出力");
                    tac = lastTac;
                }
            }
            // Walks from the newest sample to the oldest; the sums do not depend on order, but the
            // cell identity choice below does.
            int n = records.size() - 1;
            int n2 = -1;
            for (int i = n; i >= 0; i--) {
                CellSample sample = (CellSample) records.get(i);
                // The first three bounds are exclusive and the rest inclusive, so rsrp -140 counts
                // but -141 does not; Integer.MAX_VALUE markers fall outside every range.
                if (-141 < sample.rsrp && sample.rsrp < -49) {
                    rsrpSum += sample.rsrp;
                    ++rsrpCount;
                }
                if (-33 < sample.rsrq && sample.rsrq < 1) {
                    rsrqSum += sample.rsrq;
                    ++rsrqCount;
                }
                if (-100 < sample.sinr && sample.sinr < 100) {
                    sinrSum += sample.sinr;
                    ++sinrCount;
                }
                // Trace each metric by its sum variable rather than by the getter name: getSsRsrq
                // feeds csiRsrpSum and ends in csiRsrp, and getTac feeds asu.
                if (0 <= sample.signalMetrics.getTac() && sample.signalMetrics.getTac() <= 97) {
                    asuSum += sample.signalMetrics.getTac();
                    ++asuCount;
                }
                if (-140 <= sample.signalMetrics.getSsRsrq() && sample.signalMetrics.getSsRsrq() <= -44) {
                    csiRsrpSum += sample.signalMetrics.getSsRsrq();
                    ++csiRsrpCount;
                }
                if (-20 <= sample.signalMetrics.getSsSinr() && sample.signalMetrics.getSsSinr() <= -3) {
                    csiRsrqSum += sample.signalMetrics.getSsSinr();
                    ++csiRsrqCount;
                }
                if (-23 <= sample.signalMetrics.getCsiRsrp() && sample.signalMetrics.getCsiRsrp() <= 23) {
                    csiSinrSum += sample.signalMetrics.getCsiRsrp();
                    ++csiSinrCount;
                }
                if (-140 <= sample.signalMetrics.getCsiRsrq() && sample.signalMetrics.getCsiRsrq() <= -44) {
                    sStrengthSum += sample.signalMetrics.getCsiRsrq();
                    ++sStrCount;
                }
                if (-140 <= sample.signalMetrics.getCsiSinr() && sample.signalMetrics.getCsiSinr() <= -44) {
                    ssRsrpSum += sample.signalMetrics.getCsiSinr();
                    ++ssRsrpCount;
                }
                if (-43 <= sample.signalMetrics.getSsbRsrp() && sample.signalMetrics.getSsbRsrp() <= 20) {
                    ssRsrqSum += sample.signalMetrics.getSsbRsrp();
                    ++ssRsrqCount;
                }
                if (-23 <= sample.signalMetrics.getSsbRsrq() && sample.signalMetrics.getSsbRsrq() <= 40) {
                    ssSinrSum += sample.signalMetrics.getSsbRsrq();
                    ++ssSinrCount;
                }
                // Take the cell identity once: before a handover from samples matching the first positive txLevel,
                // otherwise from the last sample
                if (cellId <= 0 && sectorId <= 0 && pci <= 0) {
                    if (handoverCount > 0) {
                        if (i < handoverCount) {
                            // Walking backward, n2 takes the txLevel of the latest pre-handover
                            // sample whose txLevel is positive; with handoverCount 5 and txLevel
                            // 0, 3, 3 at indices 4, 3, 2, n2 becomes 3 and index 3 supplies the
                            // identity if any of its three values is positive.
                            if (n2 < 0 && sample.txLevel > 0) {
                                n2 = sample.txLevel;
                            }
                            if (n2 == sample.txLevel && (sample.cellId > 0 || sample.sectorId > 0 || sample.pci > 0)) {
                                cellId = sample.cellId;
                                sectorId = sample.sectorId;
                                pci = sample.pci;
                            }
                        }
                    } else if (i == n) {
                        cellId = sample.cellId;
                        sectorId = sample.sectorId;
                        pci = sample.pci;
                    }
                }
            }
            DebugLog.logInfo("DataCommunicationList", "setResult() mCellId    = " + cellId);
            DebugLog.logInfo("DataCommunicationList", "setResult() mSectorId  = " + sectorId);
            DebugLog.logInfo("DataCommunicationList", "setResult() mPci       = " + pci);
            // Math.round rounds halves toward positive infinity, so rsrp samples -95 and -96
            // average -95.5 and store -95.
            if (rsrpCount > 0) {
                this.rsrp = Math.round(rsrpSum / rsrpCount);
                DebugLog.logInfo("DataCommunicationList", "setResult() mRsrp      = " + this.rsrp);
            }
            if (rsrqCount > 0) {
                this.rsrq = Math.round(rsrqSum / rsrqCount);
                DebugLog.logInfo("DataCommunicationList", "setResult() mRsrq      = " + this.rsrq);
            }
            // SINR keeps one decimal: a sum of -25 over 3 samples gives -8.333, times 10 rounds to
            // -83, and -83 / 10 stores -8.3.
            if (sinrCount > 0) {
                this.sinr = Math.round(sinrSum / sinrCount * 10.0f) / 10.0f;
                DebugLog.logInfo("DataCommunicationList", "setResult() mSinr      = " + this.sinr);
            }
            if (asuCount > 0) {
                this.asu = Math.round(asuSum / asuCount);
                DebugLog.logInfo("DataCommunicationList", "setResult() mAsu = " + this.asu);
            }
            if (csiRsrpCount > 0) {
                this.csiRsrp = Math.round(csiRsrpSum / csiRsrpCount);
                DebugLog.logInfo("DataCommunicationList", "setResult() mCsiRsrp = " + this.csiRsrp);
            }
            if (csiRsrqCount > 0) {
                this.csiRsrq = Math.round(csiRsrqSum / csiRsrqCount);
                DebugLog.logInfo("DataCommunicationList", "setResult() mCsiRsrq = " + this.csiRsrq);
            }
            if (csiSinrCount > 0) {
                this.csiSinr = Math.round(csiSinrSum / csiSinrCount);
                DebugLog.logInfo("DataCommunicationList", "setResult() mCsiSinr = " + this.csiSinr);
            }
            if (sStrCount > 0) {
                this.sStrength = Math.round(sStrengthSum / sStrCount);
                DebugLog.logInfo("DataCommunicationList", "setResult() mSStrength = " + this.sStrength);
            }
            if (ssRsrpCount > 0) {
                this.ssRsrp = Math.round(ssRsrpSum / ssRsrpCount);
                DebugLog.logInfo("DataCommunicationList", "setResult() mSsRsrp = " + this.ssRsrp);
            }
            if (ssRsrqCount > 0) {
                this.ssRsrq = Math.round(ssRsrqSum / ssRsrqCount);
                DebugLog.logInfo("DataCommunicationList", "setResult() mSsRsrq = " + this.ssRsrq);
            }
            if (ssSinrCount > 0) {
                this.ssSinr = Math.round(ssSinrSum / ssSinrCount);
                DebugLog.logInfo("DataCommunicationList", "setResult() mSsSinr = " + this.ssSinr);
            }
        } catch (Exception e) {
            DebugLog.logException("DataCommunicationList", e);
        }
    }

    public int[] getLastBandList() {
        return this.lastBandList;
    }

    public int[] getLastCellIds() {
        return this.lastCellIds;
    }

    public int[] getLastPciList() {
        return this.lastPciList;
    }

    public int getEndSeq() {
        return this.endSeq;
    }

    public int getEndCommType() {
        return this.endCommType2;
    }

    public int getLastMaxSinr() {
        return this.lastMaxSinr;
    }

    public int getLastTypeCode() {
        return this.lastTypeCode;
    }

    public int getLastRegCode() {
        return this.lastRegCode;
    }

    public int getBand() {
        return this.band;
    }

    public String getOperatorName() {
        return this.operatorNameText;
    }

    /**
     * Both types are -1 until addRecord and appendRecord run, which gives a flag of 0 when neither
     * has run.
     */
    public int getHdFlag2() {
        return computeHdFlag(this.startCommType, this.endCommType2);
    }

    /**
     * Equal start and end types give 0; otherwise the pair is looked up in the table, so start 4
     * and end 2 give 1, start 3 and end -1 give 25, and start 5 and end 2 match no row and give
     * 99.
     */
    public final int computeHdFlag(int commType1, int commType2) {
        int hdFlag = 0;
        DebugLog.logInfo("DataCommunicationList", "getHdFlag(): CommSystem(start, end) = (" + commType1 + ", " + commType2 + ")");
        if (commType1 != commType2) {
            // Each row: {flag, start system, end system}; no match gives 99
            int[][] ref = new int[][]{
                    {1, 4, 2}, {2, 4, 1}, {3, 4, 0}, {4, 4, 3},
                    {5, 2, 4}, {6, 2, 1}, {7, 2, 0}, {8, 2, 3},
                    {9, 1, 4}, {10, 1, 2}, {11, 1, 0}, {12, 1, 3},
                    {13, 0, 4}, {14, 0, 2}, {15, 0, 1}, {16, 0, 3},
                    {17, 3, 4}, {18, 3, 2}, {19, 3, 1}, {20, 3, 0},
                    {21, 4, -1}, {22, 2, -1}, {23, 1, -1}, {24, 0, -1},
                    {25, 3, -1}
            };
            for (int[] rule : ref) {
                if (commType1 == rule[1] && commType2 == rule[2]) {
                    hdFlag = rule[0];
                    break;
                }
                // Set after each non-matching row, so it stays 99 only when the loop ends without
                // a break.
                hdFlag = 99;
            }
        }
        DebugLog.logInfo("DataCommunicationList", "getHdFlag(): " + hdFlag);
        return hdFlag;
    }


    /**
     * networkType here is the first sample's networkType; its first three characters are returned,
     * so "12345" gives "123", and anything shorter than three characters gives null.
     */
    public String getMccFromPlmn() {
        if (this.networkType == null) {
            return null;
        }
        if (this.networkType.length() < 3) {
            return null;
        }
        return this.networkType.substring(0, 3);
    }

    /**
     * Returns everything after the first three characters, so "12345" gives "45" and a string of
     * exactly three characters gives an empty string.
     */
    public String getMncFromPlmn() {
        if (this.networkType == null) {
            return null;
        }
        if (this.networkType.length() < 3) {
            return null;
        }
        return this.networkType.substring(3);
    }

    public long getMinRssi() {
        return this.minRssi;
    }

    public int getMaxRssi() {
        return this.maxRssi;
    }
}

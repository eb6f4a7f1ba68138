/*
 * Holds one NR cell's identity and signal values, using Integer.MAX_VALUE (Long.MAX_VALUE for nci)
 * to mean "no value". Several setters skip a MAX_VALUE argument, so a missing reading does not
 * overwrite an earlier one. toJsonArray() and fromJsonArray() exchange seventeen fields, mcc
 * through rank, by fixed array position. The nr*, lte*, asuLevel, dbm, level and bandwidth fields
 * are kept only on the object and are not part of that array.
 */
package com.android.alog;

import org.json.JSONArray;
import org.json.JSONException;

public class DataNrCellInfo {

    /**
     * mcc, mnc and nci get their unset marker in the constructor; the int fields below get theirs
     * in their initializers.
     */
    public int mcc;
    public int mnc;
    public long nci;
    public int arfcn = Integer.MAX_VALUE;
    public int pci = Integer.MAX_VALUE;
    public int ssRsrp = Integer.MAX_VALUE;
    public int tac = Integer.MAX_VALUE;
    public int ssRsrq = Integer.MAX_VALUE;
    public int ssSinr = Integer.MAX_VALUE;
    public int csiRsrp = Integer.MAX_VALUE;
    public int csiRsrq = Integer.MAX_VALUE;
    public int ssbIndex = Integer.MAX_VALUE;
    public int csiSinr = Integer.MAX_VALUE;
    public int ssbRsrp = Integer.MAX_VALUE;
    public int ssbRsrq = Integer.MAX_VALUE;
    public int csiIndex = Integer.MAX_VALUE;
    public int rank = Integer.MAX_VALUE;
    /**
     * Set only through their setters and absent from the JSON array.
     */
    public int nrStatus = Integer.MAX_VALUE;
    public int nrTimingAdvance = Integer.MAX_VALUE;
    public int nrCellBarred = Integer.MAX_VALUE;
    public int nrCoverage = Integer.MAX_VALUE;
    public int nrRsrpOffset = Integer.MAX_VALUE;
    public int nrRsrqOffset = Integer.MAX_VALUE;
    public int nrSinrOffset = Integer.MAX_VALUE;
    public int asuLevel = Integer.MAX_VALUE;
    public int dbm = Integer.MAX_VALUE;
    public int level = Integer.MAX_VALUE;
    /**
     * Have getters but are not written by toJsonArray().
     */
    public int downstreamBandwidth = Integer.MAX_VALUE;
    public int upstreamBandwidth = Integer.MAX_VALUE;
    public int lteRsrp = Integer.MAX_VALUE;
    public int lteRsrq = Integer.MAX_VALUE;
    public int lteENodeBId = Integer.MAX_VALUE;
    public int lteSectorId = Integer.MAX_VALUE;
    public int ltePci = Integer.MAX_VALUE;
    public int lteEarfcn = Integer.MAX_VALUE;
    public int lteSinr = Integer.MAX_VALUE;

    public DataNrCellInfo() {
        mcc = Integer.MAX_VALUE;
        mnc = Integer.MAX_VALUE;
        nci = Long.MAX_VALUE;
    }

    public void setNrCoverage(int nrCoverage) {
        this.nrCoverage = nrCoverage;
    }

    public void setNrSinrOffset(int nrSinrOffset) {
        this.nrSinrOffset = nrSinrOffset;
    }

    public void setNrRsrqOffset(int nrRsrqOffset) {
        this.nrRsrqOffset = nrRsrqOffset;
    }

    public void setNrStatus(int nrStatus) {
        this.nrStatus = nrStatus;
    }

    public void setNrTimingAdvance(int nrTimingAdvance) {
        this.nrTimingAdvance = nrTimingAdvance;
    }

    public void setNrRsrpOffset(int nrRsrpOffset) {
        this.nrRsrpOffset = nrRsrpOffset;
    }

    public void setNrCellBarred(int nrCellBarred) {
        this.nrCellBarred = nrCellBarred;
    }

    /**
     * Parses a decimal string: "440" gives 440, and "04" gives 4 because the leading zero is lost.
     * A non-numeric string or null raises NumberFormatException, which is logged, and the previous
     * value (MAX_VALUE if never set) is kept.
     */
    public void setMcc(String mcc) {
        try {
            DebugLog.logInfo("DataNrCellInfo", "setMCC() = " + mcc);
            this.mcc = Integer.parseInt(mcc);
        }
        catch (NumberFormatException e) {
            DebugLog.logException("DataNrCellInfo", e);
        }
    }

    public void setMnc(String mnc) {
        try {
            DebugLog.logInfo("DataNrCellInfo", "setMNC() = " + mnc);
            this.mnc = Integer.parseInt(mnc);
        }
        catch (NumberFormatException e) {
            DebugLog.logException("DataNrCellInfo", e);
        }
    }

    public void setCsiRsrq(int csiRsrq) {
        this.csiRsrq = csiRsrq;
    }

    /**
     * Like setCsiSinr, setSsbRsrp, setSsbRsrq, setSsRsrq and setCsiRsrp, this ignores MAX_VALUE,
     * so an unavailable reading leaves the stored value in place.
     */
    public void setSsSinr(int sinr) {
        if (sinr != Integer.MAX_VALUE) {
            this.ssSinr = sinr;
        }
    }

    public void setCsiSinr(int csiSinr) {
        if (csiSinr != Integer.MAX_VALUE) {
            this.csiSinr = csiSinr;
        }
    }

    public void setSsbRsrp(int ssbRsrp) {
        if (ssbRsrp != Integer.MAX_VALUE) {
            this.ssbRsrp = ssbRsrp;
        }
    }

    public void setSsbRsrq(int ssbRsrq) {
        if (ssbRsrq != Integer.MAX_VALUE) {
            this.ssbRsrq = ssbRsrq;
        }
    }

    /**
     * Assigns unconditionally, so passing MAX_VALUE resets the field to unset.
     */
    public void setSsRsrp(int ssRsrp) {
        this.ssRsrp = ssRsrp;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public 	int getSsbIndex() {
        return this.ssbIndex;
    }

    public int getTac() {
        return this.tac;
    }

    public 	long getNci() {
        return this.nci;
    }

    public 	int getArfcn() {
        return this.arfcn;
    }

    public 	int getSsRsrq() {
        return this.ssRsrq;
    }

    public 	int getSsSinr() {
        return this.ssSinr;
    }

    public 	int getCsiRsrp() {
        return this.csiRsrp;
    }

    public 	int getCsiIndex() {
        return this.csiIndex;
    }

    /**
     * The put order fixes each field's index, 0 for mcc through 16 for rank, and fromJsonArray()
     * reads the same indexes. Both methods must change together. Unset fields are written as the
     * marker value itself.
     */
    public JSONArray toJsonArray() {
        JSONArray jsonArray = new JSONArray();

        try {
            jsonArray.put(mcc);
            jsonArray.put(mnc);
            jsonArray.put(nci);
            jsonArray.put(arfcn);
            jsonArray.put(pci);
            jsonArray.put(ssRsrp);
            jsonArray.put(tac);
            jsonArray.put(ssRsrq);
            jsonArray.put(ssSinr);
            jsonArray.put(csiRsrp);
            jsonArray.put(csiRsrq);
            jsonArray.put(ssbIndex);
            jsonArray.put(csiSinr);
            jsonArray.put(ssbRsrp);
            jsonArray.put(ssbRsrq);
            jsonArray.put(csiIndex);
            jsonArray.put(rank);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            DebugLog.logException("DataNrCellInfo", e);
        }

        return jsonArray;
    }

    /**
     * Writes the fields directly, bypassing the MAX_VALUE checks in the setters. If an index is
     * missing or not numeric, the JSONException stops the reading part way. For example, a
     * 10-element array sets mcc through csiRsrp and leaves csiRsrq onward unchanged.
     */
    public void fromJsonArray(JSONArray jsonArray) {
        try {
            mcc = jsonArray.getInt(0);
            mnc = jsonArray.getInt(1);
            nci = jsonArray.getLong(2);
            arfcn = jsonArray.getInt(3);
            pci = jsonArray.getInt(4);
            ssRsrp = jsonArray.getInt(5);
            tac = jsonArray.getInt(6);
            ssRsrq = jsonArray.getInt(7);
            ssSinr = jsonArray.getInt(8);
            csiRsrp = jsonArray.getInt(9);
            csiRsrq = jsonArray.getInt(10);
            ssbIndex = jsonArray.getInt((11));
            csiSinr = jsonArray.getInt(12);
            ssbRsrp = jsonArray.getInt(13);
            ssbRsrq = jsonArray.getInt(14);
            csiIndex = jsonArray.getInt(15);
            rank = jsonArray.getInt(16);
        }
        catch (JSONException e) {
            DebugLog.logException("DataNrCellInfo", e);
        }
    }

    public int getMcc() {
        return this.mcc;
    }

    public int getMnc() {
        return this.mnc;
    }

    public int getPci() {
        return this.pci;
    }

    public int getCsiRsrq() {
        return this.csiRsrq;
    }

    public int getCsiSinr() {
        return this.csiSinr;
    }

    public int getSsbRsrp() {
        return this.ssbRsrp;
    }

    public int getSsbRsrq() {
        return this.ssbRsrq;
    }

    public int getSsRsrp() {
        return this.ssRsrp;
    }

    public int getRank() {
        return this.rank;
    }

    public void setSsbIndex(int index) {
        this.ssbIndex = index;
    }

    public void setTac(int tac) {
        this.tac = tac;
    }

    public void setNci(long nci) {
        this.nci = nci;
    }

    public void setArfcn(int arfcn) {
        this.arfcn = arfcn;
    }

    public void setPci(int pci) {
        this.pci = pci;
    }

    public void setSsRsrq(int ssRsrq) {
        if (ssRsrq != Integer.MAX_VALUE) {
            this.ssRsrq = ssRsrq;
        }
    }

    public 	void setCsiRsrp(int csiRsrp) {
        if (csiRsrp != Integer.MAX_VALUE) {
            this.csiRsrp = csiRsrp;
        }
    }

    public void setCsiIndex(int csiIndex) {
        this.csiIndex = csiIndex;
    }

    public void setAsuLevel(int asuLevel) {
        this.asuLevel = asuLevel;
    }

    public void setDbm(int dbm) {
        this.dbm = dbm;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setDownstreamBandwidth(int downstreamBandwidth) {
        this.downstreamBandwidth = downstreamBandwidth;
    }

    public void setUpstreamBandwidth(int upstreamBandwidth) {
        this.upstreamBandwidth = upstreamBandwidth;
    }

    public void setLteRsrp(int lteRsrp) {
        this.lteRsrp = lteRsrp;
    }

    public void setLteRsrq(int lteRsrq) {
        this.lteRsrq = lteRsrq;
    }

    public void setLteENodeBId(int lteENodeBId) {
        this.lteENodeBId = lteENodeBId;
    }

    public void setLteSectorId(int lteSectorId) {
        this.lteSectorId = lteSectorId;
    }

    public void setLtePci(int ltePci) {
        this.ltePci = ltePci;
    }

    public void setLteEarfcn(int lteEarfcn) {
        this.lteEarfcn = lteEarfcn;
    }

    public void setLteSinr(int lteSinr) {
        this.lteSinr = lteSinr;
    }

    public int getDownstreamBandwidth() {
        return downstreamBandwidth;
    }

    public int getUpstreamBandwidth() {
        return upstreamBandwidth;
    }
}

/*
 * Collects up to three NR neighbor cells, each a small record whose ints default to
 * Integer.MAX_VALUE. The per-field getters all pass a string key to getNrValue(), which checks the
 * index, picks the field by key and logs the result. An out-of-range index or an unknown key
 * yields Integer.MAX_VALUE.
 */
package com.android.alog;

import java.util.ArrayList;
import java.util.List;

public class DataNrNeighborCell {
    public List<NrNeighborCell> neighborCells;

    public DataNrNeighborCell() {
        neighborCells = new ArrayList<>();
    }

    /**
     * Fields keep MAX_VALUE until the caller assigns them, so an unfilled field reads as "no
     * value".
     */
    public static class NrNeighborCell {
        public int isRegistered = Integer.MAX_VALUE;
        public int pci = Integer.MAX_VALUE;
        public int csiRsrp = Integer.MAX_VALUE;
        public int csiRsrq = Integer.MAX_VALUE;
        public int ssRsrp = Integer.MAX_VALUE;
        public int ssRsrq = Integer.MAX_VALUE;
    }

    // Keeps at most three neighbor cells
    public void addCell(NrNeighborCell cell) {
        // The first three cells are kept in arrival order; a fourth and any later cell is dropped
        // without notice.
        if (neighborCells.size() < 3) {
            neighborCells.add(cell);
        }
    }

    public int getNrIsRegistered(int index) {
        return getNrValue("nr_is_registered", index);
    }

    public int getNrPci(int index) {
        return getNrValue("nr_pci", index);
    }

    public int getNrCsiRsrp(int index) {
        return getNrValue("nr_csi_rsrp", index);
    }

    public int getNrCsiRsrq(int index) {
        return getNrValue("nr_csi_rsrq", index);
    }

    public int getNrSsRsrp(int index) {
        return getNrValue("nr_ss_rsrp", index);
    }

    public int getNrSsRsrq(int index) {
        return getNrValue("nr_ss_rsrq", index);
    }

    /**
     * Keys must match the case labels exactly. An unknown key leaves value at MAX_VALUE but is
     * still logged. For example, with three cells, getNrPci(3) returns MAX_VALUE at the range
     * check without logging.
     */
    public final int getNrValue(String key, int index) {
        int value = Integer.MAX_VALUE;

        if (neighborCells == null || index < 0 || index >= neighborCells.size()) {
            return value;
        }

        try {
            NrNeighborCell cell = neighborCells.get(index);
            switch (key) {
                case "nr_is_registered":
                    value = cell.isRegistered;
                    break;
                case "nr_pci":
                    value = cell.pci;
                    break;
                case "nr_csi_rsrp":
                    value = cell.csiRsrp;
                    break;
                case "nr_csi_rsrq":
                    value = cell.csiRsrq;
                    break;
                case "nr_ss_rsrp":
                    value = cell.ssRsrp;
                    break;
                case "nr_ss_rsrq":
                    value = cell.ssRsrq;
                    break;
            }
            DebugLog.logInfo("DataNrNeighborCell", key + "[" + index + "] =" + value);
        } catch (IndexOutOfBoundsException e) {
            DebugLog.logErrorWithThrowable("DataNrNeighborCell", "mDataNrNeighborCellList IndexOutOfBoundsException", e);
        }

        return value;
    }
}

/*
 * Stores neighbor-cell readings as four parallel lists, where one add() call appends one cell to
 * each list. The getters read the same index from one list and return Integer.MAX_VALUE when the
 * list is null or the index is out of range.
 */
package com.android.alog;

import java.util.ArrayList;
import java.util.List;

public class DataNeighborCell {

    /**
     * The four lists must stay the same length for one index to describe one cell. Only add()
     * keeps them in step, because the fields are public.
     */
    public List<Integer> registeredList;

    public List<Integer> pciList;

    public List<Integer> rsrpList;

    public List<Integer> rsrqList;

    public DataNeighborCell() {
        registeredList = new ArrayList<>();
        pciList = new ArrayList<>();
        rsrpList = new ArrayList<>();
        rsrqList = new ArrayList<>();
    }

    /**
     * For example, after two calls, index 1 is the second cell in every list, and getPci(2)
     * returns Integer.MAX_VALUE.
     */
    public void add(int registered, int pci, int rsrp, int rsrq) {
        registeredList.add(registered);
        pciList.add(pci);
        rsrpList.add(rsrp);
        rsrqList.add(rsrq);
    }

    // Get various values from the same index

    public int getRegistered(int index) {
        // The range check returns the marker before get() is reached, so an invalid index is not
        // logged.
        if (registeredList == null || index < 0 || index >= registeredList.size()) {
            return Integer.MAX_VALUE;
        }
        try {
            return registeredList.get(index);
        }
        catch (IndexOutOfBoundsException e) {
            DebugLog.logErrorWithThrowable("DataNeighborCell", "registeredList IndexOutOfBoundsException", e);
            return Integer.MAX_VALUE;
        }
    }

    public int getPci(int index) {
        // Same null and bounds handling as getRegistered.
        if (pciList == null || index < 0 || index >= pciList.size()) {
            return Integer.MAX_VALUE;
        }
        try {
            return pciList.get(index);
        }
        catch (IndexOutOfBoundsException e) {
            DebugLog.logErrorWithThrowable("DataNeighborCell", "pciList IndexOutOfBoundsException", e);
            return Integer.MAX_VALUE;
        }
    }

    public int getRsrp(int index) {
        if (rsrpList == null || index < 0 || index >= rsrpList.size()) {
            return Integer.MAX_VALUE;
        }
        try {
            return rsrpList.get(index);
        }
        catch (IndexOutOfBoundsException e) {
            DebugLog.logErrorWithThrowable("DataNeighborCell", "rsrpList IndexOutOfBoundsException", e);
            return Integer.MAX_VALUE;
        }
    }

    public int getRsrq(int index) {
        if (rsrqList == null || index < 0 || index >= rsrqList.size()) {
            return Integer.MAX_VALUE;
        }
        try {
            return rsrqList.get(index);
        }
        catch (IndexOutOfBoundsException e) {
            DebugLog.logErrorWithThrowable("DataNeighborCell", "rsrqList IndexOutOfBoundsException", e);
            return Integer.MAX_VALUE;
        }
    }
}

/*
 * Reads cellular measurements from Android's telephony and connectivity services and copies them
 * into the program's cell records (CellSample, EndCellData, neighbour lists and the saved
 * out-of-service sector info). A raw network type is first turned into a technology code by
 * getCellularIFMapping2, and that code decides which CellInfo subtype each reader accepts: 0 and 5
 * the LTE path (with NR details), 1 CDMA, 2 WCDMA, 3 GSM. getSectorInfo starts a worker thread
 * with its own Looper; telephony callbacks fill the shared static fields cellInfos, signalStrength
 * and overrideNetworkType, count down the shared latch and quit the Looper, and the worker then
 * passes those fields to updateSectorInfo2. On releases before Android 9 or 10, several readers
 * fall back to reflection or to a synchronous getAllCellInfo call. A value that could not be read
 * comes back as Integer.MAX_VALUE or -1, depending on the reader.
 */
package com.android.alog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Only static members; being abstract, the class cannot be instantiated directly. The static
 * fields below are the hand-off point between getSectorInfo's worker thread and the telephony
 * callbacks. Each run of getSectorInfo overwrites them, and later runs can read values left behind
 * by earlier ones.
 */
public abstract class UtilCommunication {
    /**
     * Last cell list stored by onCellInfo (Android 10+) or read with getAllCellInfo in
     * getSectorInfo (older releases). getCellInfos reads it back for updateSector. It is a raw
     * List whose elements every reader casts to CellInfo; it is null until the first store.
     */
    public static List cellInfos;
    /**
     * Set by onSignalStrengthsChanged below Android 11 and from tel.getSignalStrength() on Android
     * 11 when the PhoneStateListener path is used. On Android 12+ getSectorInfo does not set it,
     * so it keeps an earlier value or null. In that case updateSectorInfo2 fetches a
     * SignalStrength itself from Android 9 on.
     */
    public static SignalStrength signalStrength;
    /**
     * Written by both display-info handlers: the TelephonyDisplayInfo override type while the
     * network type is LTE or NR, and Integer.MAX_VALUE otherwise or for a null info. As an int
     * field it starts at 0, and below Android 11 (SDK < R) the handlers leave it untouched.
     */
    public static int overrideNetworkType;
    /**
     * Replaced at the start of each worker run: a count of 2 on Android 10+ (onCellInfo plus one
     * listener callback) and 1 before. Callbacks count it down, and after Looper.loop() returns
     * the worker waits on it for at most 2 s.
     */
    public static CountDownLatch latch;
    /**
     * Operator strings that isSpecialOperator compares, by exact equality, with
     * TelephonyManager.getNetworkOperator(). adjustNetworkType uses that test to choose between
     * its result codes.
     */
    public static final String[] OPERATOR_CODES = {"44050", "44051", "44054"};
    /**
     * Looper of the current getSectorInfo worker. The first callback that ends the wait quits it
     * and sets it to null, so later callbacks find null and only count down the latch. A new
     * worker quits a Looper still stored from an earlier run.
     */
    public static Looper looper = null;

    /**
     * TelephonyCallback form of the display-info handler, registered by getSectorInfo through
     * DeviceInfoUtil.registerTelephonyCallback2 on Android 12+. Its body matches
     * onDisplayInfoChanged in the PhoneStateListener used on older releases, so a change to one
     * must be copied to the other to keep both paths alike.
     */
    public static class DisplayInfoCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
        @Override
        public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
            DebugLog.logInfo("UtilCommunication", "start - onDisplayInfoChanged(TelephonyDisplayInfo) Thread name = " + Thread.currentThread().getName());
            // TelephonyDisplayInfo is only read from Android 11 (R). On older SDKs the override
            // type keeps its previous value, but the latch and Looper below are still released so
            // the worker can continue.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (telephonyDisplayInfo != null) {
                    // Only LTE and NR keep the override type. Any other network type, for example
                    // UMTS, records Integer.MAX_VALUE, which updateSectorInfo2 then stores as the
                    // display icon.
                    if (telephonyDisplayInfo.getNetworkType() != TelephonyManager.NETWORK_TYPE_LTE && telephonyDisplayInfo.getNetworkType() != TelephonyManager.NETWORK_TYPE_NR) {
                        UtilCommunication.setOverrideNetworkType(Integer.MAX_VALUE);
                    } else {
                        UtilCommunication.setOverrideNetworkType(telephonyDisplayInfo.getOverrideNetworkType());
                        DebugLog.logInfo("UtilCommunication", "LTE Connect OverrideNetworkType = " + UtilCommunication.getOverrideNetworkType());
                    }
                } else {
                    UtilCommunication.setOverrideNetworkType(Integer.MAX_VALUE);
                }
            }
            // The count-down happens before the Looper is quit. Quitting makes Looper.loop() in
            // the worker return, after which the worker awaits this latch, so this callback's
            // count is already in place by then.
            UtilCommunication.getLatch().countDown();
            // Checking for null and then clearing the reference means only the first callback
            // quits the Looper. Any later callback still counts down the latch but leaves the
            // Looper alone.
            if (UtilCommunication.getLooper() != null) {
                UtilCommunication.getLooper().quit();
                UtilCommunication.setLooper(null);
            }
            DebugLog.logInfo("UtilCommunication", "end - onDisplayInfoChanged(TelephonyDisplayInfo)");
        }
    }


    /**
     * Returns the status of data network type.
     * @param context the context.
     * @return the status of data network type.
     */
    public static int getDataNetworkType2(Context context) {
        // The result is a TelephonyManager network type, with 0 meaning none or unknown. A value
        // of 0 comes back when there is no TelephonyManager, no ConnectivityManager or active
        // network, when the active network is not a connected mobile network, or when
        // getDataNetworkType throws. getCommSystemConnectivity passes this value through
        // transNetworkType2.
        TelephonyManager tel = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        int dataNetworkType = 0;
        if (tel != null) {
            // Without READ_PHONE_STATE, tel.getDataNetworkType() is never called; the subtype of
            // the active NetworkInfo is used instead. This branch always returns from inside
            // itself, so the try block below only runs with the permission granted.
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                DebugLog.logInfo("UtilCommunication", "getDataNetworkType(): READ_PHONE_STATE permission deny");
                ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm == null) {
                    DebugLog.logInfo("UtilCommunication", "getDataNetworkType(): connectivityManager is null.");
                    return 0;
                }
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo == null) {
                    DebugLog.logInfo("UtilCommunication", "getDataNetworkType(): networkInfo is null.");
                    return 0;
                }
                // Only a connected network of TYPE_MOBILE supplies a subtype. Wi-Fi, a network
                // that is still connecting or any other type gives 0, the same value as having no
                // network at all.
                if (networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    DebugLog.logInfo("UtilCommunication", "getDataNetworkType(): use NetworkInfo.getSubtype()");
                    return networkInfo.getSubtype();
                }
                DebugLog.logInfo("UtilCommunication", "getDataNetworkType(): not mobile or disconnected.");
                return 0;
            }
            // Any exception from getDataNetworkType, a SecurityException for instance, is logged
            // and leaves the result at 0 rather than reaching the caller.
            try {
                dataNetworkType = tel.getDataNetworkType();
            }
            catch (Exception e) {
                DebugLog.logInfo("UtilCommunication", "getDataNetworkType()");
                DebugLog.logException("UtilCommunication", e);
            }
        }
        DebugLog.logInfo("UtilCommunication", "getDataNetworkType(): " + dataNetworkType);
        return dataNetworkType;
    }


    /**
     * Returns the data of 5G.
     * @param context the context.
     * @param cellularType The status of cellular type.
     * @param cell The cell information.
     * @param signalStrength The SignalStrength information.
     * @return the data of 5G.
     */
    public static DataNrCellInfo getDataNrCellInfo2(Context context, int cellularType, List cell, SignalStrength signalStrength) {
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "start - getDataNrCellInfo(Context,SignalStrength)");
        // A fresh DataNrCellInfo is filled field by field and returned. Below Android 10 none of
        // its fields is set here, so it is returned exactly as constructed. The second pass below
        // treats a getter that still returns Integer.MAX_VALUE as not yet filled.
        DataNrCellInfo dataNrCellInfo1 = new DataNrCellInfo();
        if (UtilCommon.isAndroid10OrLater()) {
            // The LTE serving values start at Integer.MAX_VALUE, the marker for unavailable. They
            // are written into the result at the end whether or not an LTE cell was read, so a
            // caller can rely on every LTE field being set on Android 10+.
            int lteRsrp = Integer.MAX_VALUE;
            int lteRsrq = Integer.MAX_VALUE;
            int lteENodeBId = Integer.MAX_VALUE;
            int lteSectorId = Integer.MAX_VALUE;
            int ltePci = Integer.MAX_VALUE;
            int lteEarfcn = Integer.MAX_VALUE;
            if (cell != null) {
                // flag is set after the first LTE cell is read, and also after an NR cell whose
                // signal-strength object could not be obtained. Once it is set, later LTE cells
                // are skipped, and with cellularType 0 later NR cells are skipped too.
                boolean flag = false;
                Iterator iterator = cell.iterator();
                while (iterator.hasNext()) {
                    CellInfo lInfo = (CellInfo)iterator.next();
                    if (lInfo instanceof CellInfoLte) {
                        CellInfoLte lte = (CellInfoLte)lInfo;
                        // With cellularType 0 no LTE cell is read at all, so every LTE field stays
                        // Integer.MAX_VALUE and only NR cells and the SignalStrength pass
                        // contribute. reportCellData and getCellData2 pass the mapped code here,
                        // and code 0 is what the LTE network types map to.
                        if (cellularType == 0) {
                            DebugLog.logInfo("UtilCommunication", "LTE Info skip");
                            continue;
                        }
                        // For any other code, only the first LTE cell in list order is used,
                        // whether or not it is registered. For example, the list [LTE A, LTE B, NR
                        // C] with code 5 fills the LTE fields from A.
                        if (flag) {
                            DebugLog.logInfo("UtilCommunication", "LTE Info Already get.");
                            continue;
                        }
                        CellIdentityLte cil = lte.getCellIdentity();
                        CellSignalStrengthLte clte = lte.getCellSignalStrength();
                        lteRsrp = clte.getRsrp();
                        lteRsrq = clte.getRsrq();
                        int cellId = cil.getCi();
                        ltePci = cil.getPci();
                        lteEarfcn = cil.getEarfcn();
                        // The cell identity is split the same way as in buildEndCellData: the low
                        // 8 bits give the sector, the rest the eNodeB. For example, ci 0x1A2B3C
                        // gives sector 0x3C (60) and eNodeB 0x1A2B (6699).
                        lteSectorId = cellId & 0xFF;
                        // The unsigned shift keeps the eNodeB id non-negative for any ci. An
                        // unavailable ci of Integer.MAX_VALUE gives sector 255 and eNodeB 8388607,
                        // not the unavailable marker.
                        lteENodeBId = cellId >>> 8;
                        flag = true;
                        continue;
                    }
                    // NR cells are matched by class name and read through
                    // DeviceInfoUtil.invokeNoArgMethod, so every getter result arrives as an
                    // Object. Each one is checked for null before its cast and unboxing, and a
                    // null simply leaves that field of the result unset.
                    if (lInfo.getClass().getName().equals("android.telephony.CellInfoNr")) {
                        Object ret = DeviceInfoUtil.invokeNoArgMethod(lInfo, "isRegistered");
                        // A missing isRegistered result counts as not registered.
                        boolean registered = (ret != null) ? ((Boolean)ret).booleanValue() : false;
                        // With cellularType 0 registration is not checked: the first NR cell is
                        // read as long as flag is clear. With any other code only registered NR
                        // cells are read, and flag is not consulted.
                        if (cellularType == 0) {
                            if (flag) {
                                DebugLog.logInfo("UtilCommunication", "5G Info Already get.");
                                continue;
                            }
                        } else if (!registered) {
                            DebugLog.logInfo("UtilCommunication", "5G Not Registered");
                            continue;
                        }
                        // The connection status is only logged. It is not stored in the result.
                        ret = DeviceInfoUtil.invokeNoArgMethod(lInfo, "getCellConnectionStatus");
                        if (ret != null)
                            DebugLog.logInfo("UtilCommunication", "CellInfoNr.getCellConnectionStatus() = " + ((Integer)ret).intValue());
                        Object cin = DeviceInfoUtil.invokeNoArgMethod(lInfo, "getCellIdentity");
                        if (cin != null) {
                            ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getMccString");
                            if (ret != null)
                                dataNrCellInfo1.setMcc((String)ret);
                            ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getMncString");
                            if (ret != null)
                                dataNrCellInfo1.setMnc((String)ret);
                            ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getNci");
                            if (ret != null)
                                dataNrCellInfo1.setNci(((Long)ret).longValue());
                            ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getNrarfcn");
                            if (ret != null)
                                dataNrCellInfo1.setArfcn(((Integer)ret).intValue());
                            ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getPci");
                            if (ret != null)
                                dataNrCellInfo1.setPci(((Integer)ret).intValue());
                            ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getTac");
                            if (ret != null)
                                dataNrCellInfo1.setTac(((Integer)ret).intValue());
                        }
                        // cin is reused for the signal-strength object because the identity object
                        // is not needed after this point. A null here skips the signal block and
                        // falls through to setting flag.
                        cin = DeviceInfoUtil.invokeNoArgMethod(lInfo, "getCellSignalStrength");
                        if (cin != null) {
                            ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getAsuLevel");
                            if (ret != null)
                                dataNrCellInfo1.setAsuLevel(((Integer)ret).intValue());
                            ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getCsiRsrp");
                            if (ret != null)
                                dataNrCellInfo1.setCsiRsrp(((Integer)ret).intValue());
                            ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getCsiRsrq");
                            if (ret != null)
                                dataNrCellInfo1.setCsiRsrq(((Integer)ret).intValue());
                            ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getCsiSinr");
                            if (ret != null)
                                dataNrCellInfo1.setCsiSinr(((Integer)ret).intValue());
                            ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getDbm");
                            if (ret != null)
                                dataNrCellInfo1.setDbm(((Integer)ret).intValue());
                            ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getLevel");
                            if (ret != null)
                                dataNrCellInfo1.setLevel(((Integer)ret).intValue());
                            ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getSsRsrp");
                            if (ret != null)
                                dataNrCellInfo1.setSsRsrp(((Integer)ret).intValue());
                            ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getSsRsrq");
                            if (ret != null)
                                dataNrCellInfo1.setSsRsrq(((Integer)ret).intValue());
                            ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getSsSinr");
                            if (ret != null)
                                dataNrCellInfo1.setSsSinr(((Integer)ret).intValue());
                            // Bandwidth comes from ConnectivityManager, not from the cell: the
                            // first cellular network with internet capability supplies it, or -1
                            // in both directions when there is none. It is fetched only when the
                            // cell's signal-strength object was obtained.
                            int[] bandWidth = getNetworkCapabilities2(context);
                            dataNrCellInfo1.setDownstreamBandwidth(bandWidth[0]);
                            dataNrCellInfo1.setUpstreamBandwidth(bandWidth[1]);
                            // The loop ends at the first NR cell whose signal strength could be
                            // read, so cells after it, including any LTE cell not yet seen, are
                            // ignored. If the signal object was null, execution instead reaches
                            // flag = true and the scan goes on.
                            break;
                        }
                        flag = true;
                    }
                }
            }
            // Second source: the SignalStrength passed in. Its LTE entry supplies the SINR, and
            // its NR entry fills only the NR fields still at Integer.MAX_VALUE, so values already
            // read from a CellInfoNr take precedence over these.
            int lteSinr = Integer.MAX_VALUE;
            // getCellSignalStrengths is called reflectively, and a null result skips this whole
            // pass, leaving lteSinr at Integer.MAX_VALUE.
            List strength = (List)DeviceInfoUtil.invokeNoArgMethod(signalStrength, "getCellSignalStrengths");
            if (strength != null) {
                Iterator iterator = strength.iterator();
                while (iterator.hasNext()) {
                    CellSignalStrength css = (CellSignalStrength)iterator.next();
                    if (css instanceof CellSignalStrengthLte) {
                        CellSignalStrengthLte cte = (CellSignalStrengthLte)css;
                        // From Android 11 the RSSNR is used as returned. On earlier releases it is
                        // divided by 10 unless it is the unavailable Integer.MAX_VALUE; for
                        // example 135 becomes 13 by integer division. buildEndCellData,
                        // updateSectorInfo2 and getCellData2 apply the same rule, so a change here
                        // should be made in all four.
                        if (UtilCommon.isAndroid11OrLater()) {
                            // Every LTE entry overwrites lteSinr, so if several are listed before
                            // the NR entry the last one wins. Entries after the NR entry are never
                            // seen because of the break below.
                            lteSinr = cte.getRssnr();
                            continue;
                        }
                        lteSinr = (cte.getRssnr() == Integer.MAX_VALUE) ? Integer.MAX_VALUE : cte.getRssnr() / 10;
                        continue;
                    }
                    if (css.getClass().getName().equals("android.telephony.CellSignalStrengthNr")) {
                        Object ret = DeviceInfoUtil.invokeNoArgMethod(css, "getCsiRsrp");
                        if (ret != null && dataNrCellInfo1.getCsiRsrp() == Integer.MAX_VALUE)
                            dataNrCellInfo1.setCsiRsrp(((Integer)ret).intValue());
                        ret = DeviceInfoUtil.invokeNoArgMethod(css, "getCsiRsrq");
                        if (ret != null && dataNrCellInfo1.getCsiRsrq() == Integer.MAX_VALUE)
                            dataNrCellInfo1.setCsiRsrq(((Integer)ret).intValue());
                        ret = DeviceInfoUtil.invokeNoArgMethod(css, "getCsiSinr");
                        if (ret != null && dataNrCellInfo1.getCsiSinr() == Integer.MAX_VALUE)
                            dataNrCellInfo1.setCsiSinr(((Integer)ret).intValue());
                        ret = DeviceInfoUtil.invokeNoArgMethod(css, "getSsRsrp");
                        if (ret != null && dataNrCellInfo1.getSsRsrp() == Integer.MAX_VALUE)
                            dataNrCellInfo1.setSsRsrp(((Integer)ret).intValue());
                        ret = DeviceInfoUtil.invokeNoArgMethod(css, "getSsRsrq");
                        if (ret != null && dataNrCellInfo1.getSsRsrq() == Integer.MAX_VALUE)
                            dataNrCellInfo1.setSsRsrq(((Integer)ret).intValue());
                        ret = DeviceInfoUtil.invokeNoArgMethod(css, "getSsSinr");
                        if (ret != null && dataNrCellInfo1.getSsSinr() == Integer.MAX_VALUE)
                            dataNrCellInfo1.setSsSinr(((Integer)ret).intValue());
                        // Bandwidth is fetched here only when both bandwidth getters still return
                        // Integer.MAX_VALUE, which means the first pass never reached
                        // getNetworkCapabilities2.
                        if (dataNrCellInfo1.getDownstreamBandwidth() == Integer.MAX_VALUE && dataNrCellInfo1.getUpstreamBandwidth() == Integer.MAX_VALUE) {
                            int[] bandWidth = getNetworkCapabilities2(context);
                            dataNrCellInfo1.setDownstreamBandwidth(bandWidth[0]);
                            dataNrCellInfo1.setUpstreamBandwidth(bandWidth[1]);
                        }
                        // Only the first NR entry of the SignalStrength is used.
                        break;
                    }
                }
            }
            // The LTE values are always written on Android 10+, as Integer.MAX_VALUE when no LTE
            // cell was read. lteSinr comes from the second pass, independently of which cell
            // supplied the other LTE fields.
            dataNrCellInfo1.setLteRsrp(lteRsrp);
            dataNrCellInfo1.setLteRsrq(lteRsrq);
            dataNrCellInfo1.setLteENodeBId(lteENodeBId);
            dataNrCellInfo1.setLteSectorId(lteSectorId);
            dataNrCellInfo1.setLtePci(ltePci);
            dataNrCellInfo1.setLteEarfcn(lteEarfcn);
            dataNrCellInfo1.setLteSinr(lteSinr);
        }
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "end - getDataNrCellInfo(Context,SignalStrength)");
        return dataNrCellInfo1;
    }

    /**
     * Sets the data of cell information at the end of a measurement.
     * @param context the context.
     * @param signalStrength The SignalStrength information.
     * @param cellularType The status of cellular type.
     * @param cell The cell information.
     * @param dataCommunication The DataCommunication information.
     * @return void.
     */
    public static void reportCellData(Context context, SignalStrength signalStrength, int cellularType, List cell, CellSample dataCommunication) {
        EndCellData endCellData;
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "start - getEndCellData(Context, SignalStrength, int, DataCommunication)");
        // A null target makes the whole call a no-op, and no telephony service is queried.
        if (dataCommunication == null) {
            DebugLog.logInfo("UtilCommunication", "DataCommunication null");
            DebugLog.logInfo("UtilCommunication", "end1 - getEndCellData(Context, SignalStrength, int, DataCommunication)");
            return;
        }
        // The raw network type is mapped to the technology code first, and every reader below
        // receives the mapped value; an LTE network type maps to 0 and the NR type to 5.
        int cellularIFType = getCellularIFMapping2(context, cellularType);
        // Without a TelephonyManager the call ends without writing anything, even on Android 10+
        // where the caller's list alone would be enough.
        TelephonyManager tel = DeviceInfoUtil.getTelephonyManager2(context);
        if (tel == null) {
            /*===== ログend =====*/
            DebugLog.logInfo("UtilCommunication", "end2 - getEndCellData(Context, SignalStrength, int, DataCommunication)");
            return;
        }
        // On Android 10+ the caller's list is used as given, possibly null. Older releases read
        // getAllCellInfo synchronously here instead.
        List cellInfo = cell;
        if (!UtilCommon.isAndroid10OrLater())
            cellInfo = tel.getAllCellInfo();
        // The serving cell, the LTE neighbours and the NR neighbours are all built from the same
        // cellInfo list, so together they describe one snapshot.
        endCellData = buildEndCellData(context, signalStrength, cellInfo, cellularType, cellularIFType);
        DataNeighborCell neighborCell = getNeighborCell2(cellInfo, cellularIFType);
        DataNrNeighborCell nrNeighborCell = getNrNeighborCell2(cellInfo);
        // NR details are gathered only for codes 5 and 0. Other technologies leave the sample's
        // signal metrics as they were.
        if (cellularIFType == 5 || cellularIFType == 0)
            dataCommunication.setSignalMetrics(getDataNrCellInfo2(context, cellularIFType, cellInfo, signalStrength));
        // copyMeasurements always receives all three parts. With a null list they carry only
        // defaults, plus the RSRQ and SINR that buildEndCellData reads from signalStrength.
        dataCommunication.copyMeasurements(endCellData, neighborCell, nrNeighborCell);
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "end - getEndCellData(Context, SignalStrength, int, int, DataCommunication, boolean)");
    }

    /**
     * Returns the LTE bands of the registered cell.
     * @param context the context.
     * @param cellInfos The cell information.
     * @return the LTE bands.
     */
    public static int[] getLteBands(Context context, List cellInfos) {
        // An empty array, never null from this method's own paths, means no band is known: before
        // Android 11, with no cell list, or with no registered LTE cell.
        int[] bands = new int[0];
        if (!UtilCommon.isAndroid11OrLater()) {
            DebugLog.logInfo("UtilCommunication", "getLteBands: Less than API Level 30.");
            DebugLog.logInfo("UtilCommunication", "getLteBands: " + Arrays.toString(bands));
            return bands;
        }
        // Because only Android 11+ gets this far, resolveCellInfos returns the caller's list
        // unchanged here, and a null list returns the empty array.
        List resolved = resolveCellInfos(context, cellInfos);
        if (resolved == null) {
            DebugLog.logInfo("UtilCommunication", "getLteBands: List of CellInfo is null.");
            DebugLog.logInfo("UtilCommunication", "getLteBands: " + Arrays.toString(bands));
            return bands;
        }
        for (CellInfo cellInfo : (List<CellInfo>) resolved) {
            if (!(cellInfo instanceof CellInfoLte)) {
                continue;
            }
            CellInfoLte cellInfoLte = (CellInfoLte)cellInfo;
            // The first registered LTE cell decides, and its getBands() array is returned as it
            // is.
            if (cellInfo.isRegistered()) {
                bands = cellInfoLte.getCellIdentity().getBands();
                break;
            }
        }
        DebugLog.logInfo("UtilCommunication", "getLteBands: " + Arrays.toString(bands));
        return bands;
    }

    /**
     * Returns the LTE timing advance of the registered cell.
     * @param context the context.
     * @param cellInfos The cell information.
     * @return the LTE timing advance.
     */
    public static int getLteTimingAdvance(Context context, List cellInfos) {
        // Unlike getLteBands there is no release gate. Before Android 10, resolveCellInfos reads
        // getAllCellInfo itself. The result is -1 when there is no list or no registered LTE cell.
        List resolved = resolveCellInfos(context, cellInfos);
        int timingAdvance = -1;
        if (resolved == null) {
            DebugLog.logInfo("UtilCommunication", "getLteTimingAdvance: List of CellInfo is null.");
            DebugLog.logInfo("UtilCommunication", "getLteTimingAdvance: " + -1);
            return -1;
        }
        // The loop has no break, so when several LTE cells are registered the last one in list
        // order supplies the timing advance.
        for (CellInfo cellInfo : (List<CellInfo>) resolved) {
            if (cellInfo instanceof CellInfoLte) {
                CellInfoLte cellInfoLte = (CellInfoLte)cellInfo;
                if (cellInfo.isRegistered()) {
                    timingAdvance = cellInfoLte.getCellSignalStrength().getTimingAdvance();
                }
            }
        }
        DebugLog.logInfo("UtilCommunication", "getLteTimingAdvance: " + timingAdvance);
        return timingAdvance;
    }

    /**
     * Returns the LTE neighbor cells.
     * @param cellInfos The cell information.
     * @param cellularType The status of cellular type.
     * @return the LTE neighbor cells.
     */
    public static DataNeighborCell getNeighborCell2(List cellInfos, int cellularType) {
        DebugLog.logInfo("UtilCommunication", "start - getNeighborCell(List<CellInfo>, int)");
        // A DataNeighborCell is always returned, and it is empty when the list is null. Only
        // CellInfoLte entries are considered; other cell types are passed over.
        DataNeighborCell neighborCell = new DataNeighborCell();
        if (cellInfos == null) {
            DebugLog.logInfo("UtilCommunication", "getAllCellInfoの取得失敗");
            DebugLog.logInfo("UtilCommunication", "end - getNeighborCell(List<CellInfo>, int)");
            return neighborCell;
        }
        DebugLog.logInfo("UtilCommunication", "getAllCellInfo()：" + cellInfos.toString());
        // servingFound makes the serving-cell exclusion happen only once. Any later registered LTE
        // cell is added as a neighbour with registered = 1, and unregistered ones with 0. For
        // example, [registered A, unregistered B, registered C] adds B (0) and C (1).
        boolean servingFound = false;
        for (CellInfo cellInfo : (List<CellInfo>) cellInfos) {
            if (cellInfo instanceof CellInfoLte) {
                CellInfoLte cellInfoLte = (CellInfoLte)cellInfo;
                CellIdentityLte identityLte = cellInfoLte.getCellIdentity();
                CellSignalStrengthLte signalStrengthLte = cellInfoLte.getCellSignalStrength();
                int registered = cellInfoLte.isRegistered() ? 1 : 0;
                boolean isNeighbor = true;
                // the first registered cell is the serving cell
                if (registered == 1 && !servingFound) {
                    DebugLog.logInfo("UtilCommunication", "CellInfoLte ServingCell");
                    servingFound = true;
                    isNeighbor = false;
                }
                if (isNeighbor) {
                    DebugLog.logInfo("UtilCommunication", "get NeighborCell Info：" + cellInfo.toString());
                    int pci = identityLte.getPci();
                    // The RSRP stored for a neighbour is CellSignalStrengthLte.getDbm(). The RSRQ
                    // comes from getRsrqRef, which reads a field by reflection when
                    // UtilCommon.isRsrqSupported() is false.
                    int rsrp = signalStrengthLte.getDbm();
                    int rsrq = getRsrqRef(signalStrengthLte);
                    DebugLog.logInfo("UtilCommunication", "registered = " + registered);
                    DebugLog.logInfo("UtilCommunication", "pci        = " + pci);
                    DebugLog.logInfo("UtilCommunication", "rsrp       = " + rsrp);
                    DebugLog.logInfo("UtilCommunication", "rsrq       = " + rsrq);
                    neighborCell.add(registered, pci, rsrp, rsrq);
                }
            }
        }
        DebugLog.logInfo("UtilCommunication", "end - getNeighborCell(List<CellInfo>, int)");
        return neighborCell;
    }

    /**
     * Returns the downstream and upstream bandwidth of the cellular network.
     * @param context the context.
     * @return the downstream and upstream bandwidth in Kbps.
     */
    public static int[] getNetworkCapabilities2(Context context) {
        DebugLog.logInfo("UtilCommunication", "start - getNetworkCapabilities(Context)");
        // The result is {downstream, upstream} in Kbps, with -1 in both when there is no
        // ConnectivityManager or no network matches. The first matching network in
        // getAllNetworks() order wins, and its two values are taken together.
        int[] bandWidth = {-1, -1};
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network[] allNetworks = cm.getAllNetworks();
            for (Network network : allNetworks) {
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                // cellular transport with internet capability
                if (caps != null && caps.hasTransport(0) && caps.hasCapability(12)) {
                    bandWidth[0] = caps.getLinkDownstreamBandwidthKbps();
                    bandWidth[1] = caps.getLinkUpstreamBandwidthKbps();
                    break;
                }
            }
        }
        DebugLog.logInfo("UtilCommunication", "end - getNetworkCapabilities(Context)");
        return bandWidth;
    }

    /**
     * Returns the connection type and the cellular network type.
     * @param context the context.
     * @return the connection type and the cellular network type.
     */
    public static int[] getNetworkInfo(Context context) {
        DebugLog.logInfo("UtilCommunication", "start - getNetworkInfo(Context)");
        // Element 0 is the connection kind and element 1 the cellular network type. They start as
        // {-1, 0}, which is also the result when there is no active network or it is not
        // connected.
        int[] networkInfo = {-1, 0};
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                DebugLog.logInfo("UtilCommunication", "NetworkInfo null");
                DebugLog.logInfo("UtilCommunication", "end1 - getNetworkInfo(Context)");
                return networkInfo;
            }
            DebugLog.logInfo("UtilCommunication", "NetworkInfo getType = " + activeNetworkInfo.getType());
            if (activeNetworkInfo.isConnected()) {
                // NetworkInfo types 0, 1 and 6 become kinds 0, 1 and 2. Any other connected type
                // keeps -1 but still goes through the cellular lookup below, because it is not 2.
                if (activeNetworkInfo.getType() == 0) {
                    networkInfo[0] = 0;
                } else if (1 == activeNetworkInfo.getType()) {
                    networkInfo[0] = 1;
                } else if (6 == activeNetworkInfo.getType()) {
                    networkInfo[0] = 2;
                }
                // Kind 2 skips the cellular lookup and leaves element 1 at 0.
                if (networkInfo[0] != 2) {
                    // On Android 10+ without the phone permission checked by
                    // DeviceInfoUtil.checkPhonePermission2, the subtype has to come from
                    // NetworkInfo. With the permission, or on releases before Android 10,
                    // TelephonyManager.getNetworkType() is used.
                    if (UtilCommon.isAndroid10OrLater() && !DeviceInfoUtil.checkPhonePermission2(context)) {
                        // When the active network is kind 1, its own subtype is not used. Instead,
                        // getAllNetworks() is scanned for the first network of type 0 and that
                        // network's subtype is taken. Element 1 stays 0 if no such network exists.
                        if (UtilCommon.isAndroid10OrLater() && networkInfo[0] == 1) {
                            DebugLog.logInfo("UtilCommunication", "use getAllNetworks() NetworkInfo.getSubtype()");
                            Network[] allNetworks = cm.getAllNetworks();
                            for (Network network : allNetworks) {
                                NetworkInfo info = cm.getNetworkInfo(network);
                                if (info != null && info.getType() == 0) {
                                    networkInfo[1] = info.getSubtype();
                                    break;
                                }
                            }
                        } else {
                            DebugLog.logInfo("UtilCommunication", "use NetworkInfo.getSubtype()");
                            networkInfo[1] = activeNetworkInfo.getSubtype();
                        }
                    } else {
                        DebugLog.logInfo("UtilCommunication", "use TelephonyManager.getNetworkType()");
                        TelephonyManager tel = DeviceInfoUtil.getTelephonyManager2(context);
                        if (tel != null) {
                            networkInfo[1] = tel.getNetworkType();
                        }
                    }
                }
            }
        }
        UtilCommon.isAndroid10OrLater();
        DebugLog.logInfo("UtilCommunication", "end - getNetworkInfo(Context) type=" + networkInfo[0] + " cellular=" + networkInfo[1]);
        return networkInfo;
    }

    /**
     * From Android 9 the constant is returned directly. Earlier releases read TelephonyManager's
     * public NETWORK_TYPE_EHRPD field by reflection, which gives -1 when the field or the
     * TelephonyManager is missing. The mapping methods compare raw types against these results.
     */
    public static int getEhrpdNetworkType(Context context) {
        if (UtilCommon.isAndroid9OrLater())
            return 14;
        return getTelephonyManagerFieldValue(context, "NETWORK_TYPE_EHRPD");
    }

    /**
     * Same pattern as getEhrpdNetworkType, for NETWORK_TYPE_EVDO_B: a direct constant from Android
     * 9, reflection before that, and -1 when the lookup fails.
     */
    public static int getEvdoBNetworkType(Context context) {
        if (UtilCommon.isAndroid9OrLater())
            return 12;
        return getTelephonyManagerFieldValue(context, "NETWORK_TYPE_EVDO_B");
    }

    /**
     * Same pattern for NETWORK_TYPE_GSM. getCellularHanddownMapping2 keeps its initial code 3 when
     * a type matches this value.
     */
    public static int getGsmNetworkType(Context context) {
        if (UtilCommon.isAndroid9OrLater())
            return 16;
        return getTelephonyManagerFieldValue(context, "NETWORK_TYPE_GSM");
    }

    /**
     * Same pattern for NETWORK_TYPE_HSPAP. Both mapping methods place it among the WCDMA-class
     * results (code 2).
     */
    public static int getHspapNetworkType(Context context) {
        if (UtilCommon.isAndroid9OrLater())
            return 15;
        return getTelephonyManagerFieldValue(context, "NETWORK_TYPE_HSPAP");
    }

    /**
     * Same pattern for NETWORK_TYPE_IWLAN. Both mapping methods give code 2 for a match.
     */
    public static int getIwlanNetworkType(Context context) {
        if (UtilCommon.isAndroid9OrLater())
            return 18;
        return getTelephonyManagerFieldValue(context, "NETWORK_TYPE_IWLAN");
    }

    /**
     * Same pattern for NETWORK_TYPE_LTE. A match gives code 0 in getCellularIFMapping2 and code 1
     * in getCellularHanddownMapping2.
     */
    public static int getLteNetworkType(Context context) {
        if (UtilCommon.isAndroid9OrLater())
            return 13;
        return getTelephonyManagerFieldValue(context, "NETWORK_TYPE_LTE");
    }

    /**
     * The direct constant is used only from Android 12. Below that, NETWORK_TYPE_LTE_CA is looked
     * up with getField, which finds only public fields, so the result is -1 whenever the platform
     * does not expose it publicly.
     */
    public static int getLteCaNetworkType(Context context) {
        if (UtilCommon.isAndroid12OrLater())
            return 19;
        return getTelephonyManagerFieldValue(context, "NETWORK_TYPE_LTE_CA");
    }

    /**
     * There is no reflective fallback, so no Context is needed. Below Android 10 it returns -1, so
     * the mapping methods can match the NR type only from Android 10.
     */
    public static int getNrNetworkType() {
        if (UtilCommon.isAndroid10OrLater())
            return 20;
        return -1;
    }

    /**
     * Same pattern for NETWORK_TYPE_TD_SCDMA, with code 2 in both mapping methods.
     */
    public static int getTdScdmaNetworkType(Context context) {
        if (UtilCommon.isAndroid9OrLater())
            return 17;
        return getTelephonyManagerFieldValue(context, "NETWORK_TYPE_TD_SCDMA");
    }

    /**
     * Returns the NR bands of the registered cell.
     * @param context the context.
     * @param cellInfos The cell information.
     * @return the NR bands.
     */
    public static int[] getNrBands(Context context, List cellInfos) {
        // NR counterpart of getLteBands, with the same Android 11 gate and the same empty-array
        // results. The identity is cast to CellIdentityNr because CellInfoNr.getCellIdentity() is
        // declared with the general CellIdentity type.
        int[] bands = new int[0];
        if (!UtilCommon.isAndroid11OrLater()) {
            DebugLog.logInfo("UtilCommunication", "getNrBands: Less than API Level 30.");
            DebugLog.logInfo("UtilCommunication", "getNrBands: " + Arrays.toString(bands));
            return bands;
        }
        List resolved = resolveCellInfos(context, cellInfos);
        if (resolved == null) {
            DebugLog.logInfo("UtilCommunication", "getNrBands: List of CellInfo is null.");
            DebugLog.logInfo("UtilCommunication", "getNrBands: " + Arrays.toString(bands));
            return bands;
        }
        for (CellInfo cellInfo : (List<CellInfo>) resolved) {
            if (!(cellInfo instanceof CellInfoNr)) {
                continue;
            }
            CellInfoNr cellInfoNr = (CellInfoNr)cellInfo;
            if (cellInfo.isRegistered()) {
                bands = ((CellIdentityNr)cellInfoNr.getCellIdentity()).getBands();
                break;
            }
        }
        DebugLog.logInfo("UtilCommunication", "getNrBands: " + Arrays.toString(bands));
        return bands;
    }

    /**
     * Returns the NR neighbor cells.
     * @param cellInfos The cell information.
     * @return the NR neighbor cells.
     */
    public static DataNrNeighborCell getNrNeighborCell2(List cellInfos) {
        DebugLog.logInfo("UtilCommunication", "start - getNrNeighborCell(List<CellInfo>, int)");
        // NR counterpart of getNeighborCell2: the first registered NR cell is skipped as the
        // serving cell, and the others become NrNeighborCell entries. Every value is read
        // reflectively and copied only when it is non-null, so unreadable fields keep
        // NrNeighborCell's initial values.
        DataNrNeighborCell nrNeighborCell = new DataNrNeighborCell();
        // Below Android 10 an empty result is returned without looking at the list.
        if (!UtilCommon.isAndroid10OrLater()) {
            DebugLog.logInfo("UtilCommunication", "API level is small.");
            DebugLog.logInfo("UtilCommunication", "end - getNrNeighborCell(List<CellInfo>, int)");
            return nrNeighborCell;
        }
        if (cellInfos == null) {
            DebugLog.logInfo("UtilCommunication", "getAllCellInfoの取得失敗");
            DebugLog.logInfo("UtilCommunication", "end - getNrNeighborCell(List<CellInfo>, int)");
            return nrNeighborCell;
        }
        DebugLog.logInfo("UtilCommunication", "getAllCellInfo()：" + cellInfos.toString());
        boolean servingFound = false;
        for (CellInfo cellInfo : (List<CellInfo>) cellInfos) {
            if (cellInfo.getClass().getName().equals("android.telephony.CellInfoNr")) {
                // A missing isRegistered result counts as 0. Such a cell can never be taken as the
                // serving cell, so it is always treated as a neighbour.
                Object ret = DeviceInfoUtil.invokeNoArgMethod(cellInfo, "isRegistered");
                int registered;
                if (ret != null) {
                    registered = ((Boolean)ret).booleanValue() ? 1 : 0;
                } else {
                    registered = 0;
                }
                boolean isNeighbor = true;
                // the first registered cell is the serving cell
                if (registered != 0 && !servingFound) {
                    DebugLog.logInfo("UtilCommunication", "CellInfoLte ServingCell");
                    servingFound = true;
                    isNeighbor = false;
                }
                if (isNeighbor) {
                    DataNrNeighborCell.NrNeighborCell nrCell = new DataNrNeighborCell.NrNeighborCell();
                    DebugLog.logInfo("UtilCommunication", "get NeighborCell Info：" + cellInfo.toString());
                    nrCell.isRegistered = registered;
                    // The PCI is read from the identity object in one nested call, and nrCell.pci
                    // keeps its initial value when no Integer comes back.
                    Object pci = DeviceInfoUtil.invokeNoArgMethod(DeviceInfoUtil.invokeNoArgMethod(cellInfo, "getCellIdentity"), "getPci");
                    if (pci != null) {
                        nrCell.pci = (Integer)pci;
                    }
                    Object cin = DeviceInfoUtil.invokeNoArgMethod(cellInfo, "getCellSignalStrength");
                    if (cin != null) {
                        ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getCsiRsrp");
                        if (ret != null) {
                            nrCell.csiRsrp = (Integer)ret;
                        }
                        ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getCsiRsrq");
                        if (ret != null) {
                            nrCell.csiRsrq = (Integer)ret;
                        }
                        ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getSsRsrp");
                        if (ret != null) {
                            nrCell.ssRsrp = (Integer)ret;
                        }
                        ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getSsRsrq");
                        if (ret != null) {
                            nrCell.ssRsrq = (Integer)ret;
                        }
                        // A cell is added only when its signal-strength object was obtained. An NR
                        // cell without one is left out of the neighbour list, even though its PCI
                        // may already have been read.
                        nrNeighborCell.addCell(nrCell);
                    }
                }
            }
        }
        DebugLog.logInfo("UtilCommunication", "end - getNrNeighborCell(List<CellInfo>, int)");
        return nrNeighborCell;
    }

    /**
     * Returns the NR timing advance of the registered cell.
     * @param context the context.
     * @param cellInfos The cell information.
     * @return the NR timing advance in microseconds.
     */
    public static int getNrTimingAdvance(Context context, List cellInfos) {
        // The reading is attempted only from Android 14 (UPSIDE_DOWN_CAKE), where
        // getTimingAdvanceMicros is called. Earlier releases get -1 without the cell list being
        // examined.
        int sdkInt = Build.VERSION.SDK_INT;
        int timingAdvance = -1;
        if (Build.VERSION_CODES.UPSIDE_DOWN_CAKE > sdkInt) {
            DebugLog.logInfo("UtilCommunication", "getNrTimingAdvance: Less than API Level 34.");
            DebugLog.logInfo("UtilCommunication", "getNrTimingAdvance: " + -1);
            return -1;
        }
        List resolved = resolveCellInfos(context, cellInfos);
        if (resolved == null) {
            DebugLog.logInfo("UtilCommunication", "getNrTimingAdvance: List of CellInfo is null.");
            DebugLog.logInfo("UtilCommunication", "getNrTimingAdvance: " + -1);
            return -1;
        }
        // As in getLteTimingAdvance, there is no break, so the last registered NR cell in the list
        // wins. The cast is needed because getCellSignalStrength() is declared with the general
        // CellSignalStrength type.
        for (CellInfo cellInfo : (List<CellInfo>) resolved) {
            if (cellInfo instanceof CellInfoNr) {
                CellInfoNr cellInfoNr = (CellInfoNr)cellInfo;
                if (cellInfo.isRegistered()) {
                    timingAdvance = ((CellSignalStrengthNr)cellInfoNr.getCellSignalStrength()).getTimingAdvanceMicros();
                }
            }
        }
        DebugLog.logInfo("UtilCommunication", "getNrTimingAdvance: " + timingAdvance);
        return timingAdvance;
    }

    /**
     * Returns the RSRP of the registered LTE cell.
     * @param signalStrength The SignalStrength information.
     * @param cellInfos The cell information.
     * @return the RSRP.
     */
    public static int getRsrp2(SignalStrength signalStrength, List cellInfos) {
        // The result is getDbm() of the first registered LTE cell, or Integer.MAX_VALUE when the
        // list is null or holds no registered LTE cell. Because buildEndCellData takes its RSRP
        // from here, that value always comes from the cell list, not from a SignalStrength.
        DebugLog.logInfo("UtilCommunication", "start - getRsrp(SignalStrength, List<CellInfo>)");
        int rsrp;
        if (cellInfos != null) {
            for (CellInfo cellInfo : (List<CellInfo>) cellInfos) {
                if (cellInfo instanceof CellInfoLte) {
                    CellInfoLte cellInfoLte = (CellInfoLte)cellInfo;
                    CellSignalStrengthLte signalStrengthLte = cellInfoLte.getCellSignalStrength();
                    if (cellInfoLte.isRegistered()) {
                        rsrp = signalStrengthLte.getDbm();
                        DebugLog.logInfo("UtilCommunication", "getDbm() = " + rsrp);
                        DebugLog.logInfo("UtilCommunication", "end - getRsrp(SignalStrength, List<CellInfo>)");
                        return rsrp;
                    }
                }
            }
        } else {
            DebugLog.logInfo("UtilCommunication", "getAllCellInfoの取得失敗");
        }
        rsrp = Integer.MAX_VALUE;
        DebugLog.logInfo("UtilCommunication", "end - getRsrp(SignalStrength, List<CellInfo>)");
        return rsrp;
    }

    /**
     * Returns the RSRQ of the LTE signal strength, read by reflection on older systems.
     * @param signalStrengthLte The LTE signal strength.
     * @return the RSRQ.
     */
    public static int getRsrqRef(CellSignalStrengthLte signalStrengthLte) {
        // When UtilCommon.isRsrqSupported() holds, the public getter is used. Otherwise the mRsrq
        // field is read by reflection, and a missing field or a failed access gives
        // Integer.MAX_VALUE, the same marker as an unavailable reading.
        if (UtilCommon.isRsrqSupported()) {
            return signalStrengthLte.getRsrq();
        }
        // getDeclaredField searches only the runtime class itself, not its superclasses, so the
        // field has to be declared on the exact class of the object passed in.
        Class lteClass = signalStrengthLte.getClass();
        try {
            Field rsrqField = lteClass.getDeclaredField("mRsrq");
            // setAccessible lets getInt read a field that is not public; without it, getInt would
            // throw IllegalAccessException and the method would return Integer.MAX_VALUE.
            rsrqField.setAccessible(true);
            return rsrqField.getInt(signalStrengthLte);
        }
        catch (NoSuchFieldException e) {
            DebugLog.logErrorWithThrowable("UtilCommunication", "getRsrqRef(CellSignalStrengthLte) NoSuchFieldException", e);
            return Integer.MAX_VALUE;
        }
        catch (IllegalArgumentException e) {
            DebugLog.logErrorWithThrowable("UtilCommunication", "getRsrqRef(CellSignalStrengthLte) IllegalArgumentException", e);
            return Integer.MAX_VALUE;
        }
        catch (IllegalAccessException e) {
            DebugLog.logErrorWithThrowable("UtilCommunication", "getRsrqRef(CellSignalStrengthLte) IllegalAccessException", e);
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Collects the sector information on a worker thread and updates it.
     * @param context the context.
     * @param cellularType The status of cellular type.
     */
    public static void getSectorInfo(final Context context, final int cellularType) {
        // The collection runs on a new thread while this method waits up to 3 s for it. The thread
        // is not stopped after the timeout, so it may finish later and save the sector info after
        // this method has returned. The results travel through the static fields, not through a
        // return value.
        DebugLog.logInfo("UtilCommunication", "start - getSectorInfo(Context, int)");
        Thread thread = new Thread() {
            @Override
            public void run() {
                DebugLog.logInfo("UtilCommunication", "start - Get Sector Info Thread name = " + Thread.currentThread().getName());
                // Each call creates a new Thread, so Looper.prepare runs once per thread. The
                // PhoneStateListener created further down is bound to this Looper, so its
                // callbacks run inside Looper.loop() on this thread.
                Looper.prepare();
                // A Looper left by an earlier run is quit so that run's worker can finish.
                Looper previousLooper = UtilCommunication.getLooper();
                if (previousLooper != null) {
                    previousLooper.quit();
                }
                // The Looper is published before anything is registered, so even a callback that
                // fires immediately can find it and quit it.
                UtilCommunication.setLooper(Looper.myLooper());
                TelephonyManager tel = DeviceInfoUtil.getTelephonyManager2(context);
                if (tel != null) {
                    try {
                        if (UtilCommon.isAndroid10OrLater()) {
                            // On Android 10+ there are two counts: one from onCellInfo and one
                            // from a display-info or signal-strength callback. Before Android 10
                            // the cell list is read synchronously, so only the listener callback
                            // counts.
                            UtilCommunication.setLatch(new CountDownLatch(2));
                            TelephonyManager.CellInfoCallback cellInfoCallback = new TelephonyManager.CellInfoCallback() {
                                @Override
                                public void onCellInfo(List<CellInfo> cellInfo) {
                                    DebugLog.logInfo("UtilCommunication", "start - onCellInfo(List<CellInfo>)");
                                    UtilCommunication.setCellInfos(cellInfo);
                                    UtilCommunication.getLatch().countDown();
                                    DebugLog.logInfo("UtilCommunication", "end - onCellInfo(List<CellInfo>)");
                                }
                            };
                            // The cell-info request is asynchronous. onCellInfo stores the list
                            // and counts down but leaves the Looper running, so the loop ends only
                            // through a listener callback.
                            DeviceInfoUtil.requestCellInfoUpdate2(context, cellInfoCallback);
                        } else {
                            UtilCommunication.setLatch(new CountDownLatch(1));
                            UtilCommunication.setCellInfos(tel.getAllCellInfo());
                        }
                        // Android 12+ uses a TelephonyCallback. Older releases use a
                        // PhoneStateListener registered with tel.listen and the event mask chosen
                        // below.
                        boolean useTelephonyCallback = UtilCommon.isAndroid12OrLater();
                        PhoneStateListener listener = null;
                        DisplayInfoCallback displayInfoCallback;
                        if (useTelephonyCallback) {
                            displayInfoCallback = new DisplayInfoCallback();
                            DeviceInfoUtil.registerTelephonyCallback2(tel, displayInfoCallback);
                        } else {
                            // This listener repeats DisplayInfoCallback's logic for releases
                            // before Android 12 and adds a signal-strength handler. Both handlers
                            // count down and then quit the Looper, and whichever runs first ends
                            // Looper.loop().
                            listener = new PhoneStateListener() {
                                @Override
                                public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
                                    DebugLog.logInfo("UtilCommunication", "start - onDisplayInfoChanged(TelephonyDisplayInfo) Thread name = " + Thread.currentThread().getName());
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                        if (telephonyDisplayInfo != null) {
                                            if (telephonyDisplayInfo.getNetworkType() != TelephonyManager.NETWORK_TYPE_LTE && telephonyDisplayInfo.getNetworkType() != TelephonyManager.NETWORK_TYPE_NR) {
                                                UtilCommunication.setOverrideNetworkType(Integer.MAX_VALUE);
                                            } else {
                                                UtilCommunication.setOverrideNetworkType(telephonyDisplayInfo.getOverrideNetworkType());
                                                DebugLog.logInfo("UtilCommunication", "LTE Connect OverrideNetworkType = " + UtilCommunication.getOverrideNetworkType());
                                            }
                                        } else {
                                            UtilCommunication.setOverrideNetworkType(Integer.MAX_VALUE);
                                        }
                                    }
                                    UtilCommunication.getLatch().countDown();
                                    if (UtilCommunication.getLooper() != null) {
                                        UtilCommunication.getLooper().quit();
                                        UtilCommunication.setLooper(null);
                                    }
                                    DebugLog.logInfo("UtilCommunication", "end - onDisplayInfoChanged(TelephonyDisplayInfo)");
                                }

                                @Override
                                public void onSignalStrengthsChanged(SignalStrength strength) {
                                    DebugLog.logInfo("UtilCommunication", "start - onSignalStrengthsChanged(SignalStrength) Thread name = " + Thread.currentThread().getName());
                                    // This stores the SignalStrength used by updateSector. The
                                    // handler only receives events below Android 11, because the
                                    // Android 11 mask requests display-info events instead.
                                    UtilCommunication.setSignalStrength(strength);
                                    UtilCommunication.getLatch().countDown();
                                    if (UtilCommunication.getLooper() != null) {
                                        UtilCommunication.getLooper().quit();
                                        UtilCommunication.setLooper(null);
                                    }
                                    DebugLog.logInfo("UtilCommunication", "end - onSignalStrengthsChanged(SignalStrength)");
                                }
                            };
                            int events;
                            // On Android 11 the current SignalStrength is read directly, since
                            // only display-info events are requested there. The two numeric masks
                            // are the events named by the log lines next to them.
                            if (UtilCommon.isAndroid11OrLater()) {
                                DebugLog.logInfo("UtilCommunication", "Over Android 11 set LISTEN_DISPLAY_INFO_CHANGED");
                                UtilCommunication.setSignalStrength(tel.getSignalStrength());
                                events = 1048576;
                            } else {
                                DebugLog.logInfo("UtilCommunication", "Under Android 10 set LISTEN_SIGNAL_STRENGTHS");
                                events = 256;
                            }
                            // The registration takes effect on this thread, so the first callback
                            // both counts down and stops the Looper started just below.
                            tel.listen(listener, events);
                            displayInfoCallback = null;
                        }
                        // This blocks until a callback quits this Looper. If no callback ever
                        // arrives, the worker stays here, and the caller's 3 s join returns
                        // without any sector info having been saved.
                        Looper.loop();
                        // After the Looper ends, the worker waits at most 2 s for the remaining
                        // count, for example an onCellInfo that has not arrived yet. A timeout
                        // only makes await return false, and updateSector still runs with whatever
                        // the shared fields hold.
                        UtilCommunication.getLatch().await(2L, TimeUnit.SECONDS);
                        // Unregistering uses the same release test as registration, so the
                        // variable used on each branch is the one that was registered. Passing 0
                        // to tel.listen removes all events for the listener.
                        if (UtilCommon.isAndroid12OrLater()) {
                            tel.unregisterTelephonyCallback(displayInfoCallback);
                        } else {
                            tel.listen(listener, 0);
                        }
                        DebugLog.logInfo("UtilCommunication", "updateSectorInfo() call start");
                        // The shared static fields are read here, not locals, so values left by an
                        // earlier run are used for anything this run's callbacks did not set.
                        UtilCommunication.updateSector(context, tel, UtilCommunication.getCellInfos(), UtilCommunication.getSignalStrength(), cellularType, UtilCommunication.getOverrideNetworkType());
                        DebugLog.logInfo("UtilCommunication", "updateSectorInfo() call end");
                    }
                    catch (SecurityException e) {
                        DebugLog.logInfo("UtilCommunication", "SecurityException");
                    }
                    catch (InterruptedException e) {
                        DebugLog.logInfo("UtilCommunication", "InterruptedException");
                    }
                }
                DebugLog.logInfo("UtilCommunication", "end - Get Sector Info");
            }
        };
        thread.start();
        try {
            DebugLog.logInfo("UtilCommunication", "セクタ情報更新待ち");
            // Waits at most 3 s; join returns earlier once the worker ends. If the caller is
            // interrupted, the exception is logged and the method returns normally.
            thread.join(TimeUnit.SECONDS.toMillis(3L));
            DebugLog.logInfo("UtilCommunication", "セクタ情報更新完了");
        }
        catch (InterruptedException e) {
            DebugLog.logException("UtilCommunication", e);
        }
        DebugLog.logInfo("UtilCommunication", "end - getSectorInfo(Context, int)");
    }

    /**
     * Builds the serving-cell record from one cell list. For codes 0 and 5 it first sets RSRP,
     * RSRQ and SINR. It then scans for the first cell accepted for cellularIFType and copies that
     * cell's identity values. Fields that nothing sets keep EndCellData's defaults.
     */
    public static EndCellData buildEndCellData(Context context, SignalStrength signalStrength, List cellInfos, int cellularType, int cellularIFType) {
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "start - getEndCellData(Context, SignalStrength, List<CellInfo>, int, int)");
        EndCellData data = new EndCellData();
        if (cellularIFType == 0 || cellularIFType == 5) {
            // RSRP comes from the cell list through getRsrp2, while RSRQ and SINR come from
            // signalStrength. A null signalStrength therefore gives Integer.MAX_VALUE for those
            // two only.
            data.rsrp = getRsrp2(signalStrength, cellInfos);
            data.rsrq = getSignalStrengthField2(signalStrength, "mLteRsrq");
            if (UtilCommon.isAndroid11OrLater()) {
                data.sinr = getSignalStrengthField2(signalStrength, "mLteRssnr");
            } else {
                // Below Android 11 RSSNR is divided by 10, as in getDataNrCellInfo2. An
                // unavailable Integer.MAX_VALUE is kept as it is.
                int rssnr = getSignalStrengthField2(signalStrength, "mLteRssnr");
                data.sinr = (rssnr == Integer.MAX_VALUE) ? rssnr : rssnr / 10;
            }

        }
        // A null list still returns the signal values set above, with no identity fields filled.
        if (cellInfos == null) {
            DebugLog.logInfo("UtilCommunication", "getAllCellInfoの取得失敗");
            DebugLog.logInfo("UtilCommunication", "end - getEndCellData(Context, SignalStrength, List<CellInfo>, int, int)");
            return data;
        }
        // rawCellId starts at Integer.MAX_VALUE. When no cell matches, the split at the end
        // therefore stores sector 255 and eNodeB 8388607 for codes 0 and 5.
        int rawCellId = Integer.MAX_VALUE;
        for (Iterator<CellInfo> iterator = cellInfos.iterator(); iterator.hasNext();) {
            CellInfo cellInfo = (CellInfo)iterator.next();
            if (cellInfo instanceof CellInfoLte) {
                CellInfoLte cellInfoLte = (CellInfoLte)cellInfo;
                CellIdentityLte identityLte = cellInfoLte.getCellIdentity();
                // An LTE cell is accepted when the code is 5 (in any state) or when the code is 0
                // and the cell is registered; other codes skip every LTE cell. For example, code 5
                // with [unregistered A, registered B] takes A.
                if ((!cellInfoLte.isRegistered() || cellularIFType != 0) && cellularIFType != 5) {
                    continue;
                }
                rawCellId = identityLte.getCi();
                DebugLog.logInfo("UtilCommunication", "getCi() = " + rawCellId);
                data.pci = identityLte.getPci();
                DebugLog.logInfo("UtilCommunication", "getPci() = " + data.pci);
                // earfcn is filled only while UtilCommon.isFeatureEnabled() holds; otherwise it
                // keeps EndCellData's default. The GSM and WCDMA branches store their frequencies
                // in the same field.
                if (UtilCommon.isFeatureEnabled()) {
                    data.earfcn = identityLte.getEarfcn();
                    DebugLog.logInfo("UtilCommunication", "getEarfcn() = " + data.earfcn);
                }
                if (UtilCommon.isAndroid11OrLater()) {
                    // A null or empty band array leaves bandCount at its default, so it is only
                    // ever set to a positive count.
                    if (identityLte.getBands() != null) {
                        int bandNum = identityLte.getBands().length;
                        if (bandNum != 0)
                            data.bandCount = bandNum;
                    }
                    DebugLog.logInfo("UtilCommunication", "getBands()  length = " + data.bandCount);
                }
            }
            else if (cellInfo instanceof CellInfoGsm) {
                CellInfoGsm cellInfoGsm = (CellInfoGsm)cellInfo;
                CellIdentityGsm identityGsm = cellInfoGsm.getCellIdentity();
                // A GSM cell is accepted only when it is registered and the code is 3. Its ARFCN
                // goes into earfcn while the feature flag is on.
                if (!cellInfoGsm.isRegistered() || cellularIFType != 3) {
                    continue;
                }
                rawCellId = identityGsm.getCid();
                DebugLog.logInfo("UtilCommunication", "getCid() = " + rawCellId);
                if (UtilCommon.isFeatureEnabled()) {
                    data.earfcn = identityGsm.getArfcn();
                    DebugLog.logInfo("UtilCommunication", "getArfcn() = " + data.earfcn);
                }
            }
            else if (cellInfo instanceof CellInfoCdma) {
                CellInfoCdma cellInfoCdma = (CellInfoCdma)cellInfo;
                CellIdentityCdma identityCdma = cellInfoCdma.getCellIdentity();
                // A CDMA cell is accepted only when it is registered and the code is 1. Only the
                // base station id is read from it.
                if (!cellInfoCdma.isRegistered() || cellularIFType != 1) {
                    continue;
                }
                rawCellId = identityCdma.getBasestationId();
                DebugLog.logInfo("UtilCommunication", "getBasestationId() = " + rawCellId);
            }
            else if (cellInfo instanceof CellInfoWcdma) {
                CellInfoWcdma cellInfoWcdma = (CellInfoWcdma)cellInfo;
                CellIdentityWcdma identityWcdma = cellInfoWcdma.getCellIdentity();
                // A WCDMA cell is accepted only when it is registered and the code is 2. Its
                // UARFCN goes into earfcn while the feature flag is on.
                if (!cellInfoWcdma.isRegistered() || cellularIFType != 2) {
                    continue;
                }
                rawCellId = identityWcdma.getCid();
                DebugLog.logInfo("UtilCommunication", "getCid() = " + rawCellId);
                if (UtilCommon.isFeatureEnabled()) {
                    data.earfcn = identityWcdma.getUarfcn();
                    DebugLog.logInfo("UtilCommunication", "getUarfcn() = " + data.earfcn);
                }
            }
            else {
                continue;
            }
            // This line is reached only after a cell has been accepted, so the scan stops at the
            // first match in list order. Other cell types, CellInfoNr included, are passed over by
            // the else branch.
            break;
        }
        // The same split as in getDataNrCellInfo2. For example, ci 256 gives sectorId 0 and
        // eNodeBId 1. Only codes 0 and 5 write these two fields.
        if (cellularIFType == 5 || cellularIFType == 0) {
            DebugLog.logInfo("UtilCommunication", "cellId = " + rawCellId);
            int sectorId = rawCellId & 0xFF;
            int eNodeBId = rawCellId >>> 8;
            data.sectorId = sectorId;
            data.eNodeBId = eNodeBId;
            DebugLog.logInfo("UtilCommunication", "sectorId(cellId & 0xFF) = " + data.sectorId);
            DebugLog.logInfo("UtilCommunication", "e Node B ID(cellId >>> 8) = " + data.eNodeBId);
        }
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "end1 - getEndCellData(Context, SignalStrength, List<CellInfo>, int, int)");
        return data;
    }

    /**
     * Reads one LTE value from a SignalStrength. On Android 10+ the three LTE names are answered
     * from the first CellSignalStrengthLte in getCellSignalStrengths(). Any other name, and every
     * name before Android 10, reads the field of that name by reflection. Integer.MAX_VALUE means
     * a null input, no LTE entry, or a reflection failure.
     */
    public static int getSignalStrengthField2(SignalStrength targetObject, String fieldName) {
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "start - getSignalStrengthField(Context, SignalStrength, String)");
        int field = Integer.MAX_VALUE;
        if (targetObject == null) {
            /*===== ログend =====*/
            DebugLog.logInfo("UtilCommunication", "end1 - getSignalStrengthField(Context, SignalStrength, String)");
            return Integer.MAX_VALUE;
        }
        // Only these three exact names take the getter path. Any other string falls through to
        // reflection, even on Android 10+.
        if ((fieldName.equals("mLteRsrp") || fieldName.equals("mLteRsrq") || fieldName.equals("mLteRssnr")) && UtilCommon.isAndroid10OrLater()) {
            List cellSignalStrengths = (List)DeviceInfoUtil.invokeNoArgMethod(targetObject, "getCellSignalStrengths");
            if (cellSignalStrengths != null) {
                for (Iterator<CellSignalStrength> iterator = cellSignalStrengths.iterator(); iterator.hasNext();) {
                    CellSignalStrength cellSignalStrength = (CellSignalStrength)iterator.next();
                    if (cellSignalStrength instanceof CellSignalStrengthLte) {
                        CellSignalStrengthLte cellSignalStrengthLte = (CellSignalStrengthLte)cellSignalStrength;
                        if (fieldName.equals("mLteRsrp")) {
                            field = cellSignalStrengthLte.getRsrp();
                        } else {
                            // By the outer test, a name that is neither mLteRsrp nor mLteRsrq can
                            // only be mLteRssnr here.
                            if (fieldName.equals("mLteRsrq")) {
                                field = cellSignalStrengthLte.getRsrq();
                            } else {
                                field = cellSignalStrengthLte.getRssnr();
                            }
                        }
                        DebugLog.logInfo("UtilCommunication", fieldName + "=" + field);
                        break;
                    }
                }

            }
            /*===== ログend =====*/
            DebugLog.logInfo("UtilCommunication", "end - getSignalStrengthField(Context, SignalStrength, String)");
        } else {
            Class targetClass = targetObject.getClass();
            try {
                Field targetField = targetClass.getDeclaredField(fieldName);
                targetField.setAccessible(true);
                // Field.get boxes an int field into an Integer, which this cast expects. A null
                // value leaves the result at Integer.MAX_VALUE.
                Integer intField = (Integer)targetField.get(targetObject);
                if (intField != null) {
                    field = intField.intValue();
                    DebugLog.logInfo("UtilCommunication", fieldName + "=" + field);
                }
            }
            catch (NoSuchFieldException ne) {
                DebugLog.logErrorWithThrowable("UtilCommunication", "NoSuchFieldException", ne);
                /*===== ログend =====*/
                DebugLog.logInfo("UtilCommunication", "end2 - getSignalStrengthField(Context, SignalStrength, String)");
                return Integer.MAX_VALUE;
            }
            catch (IllegalArgumentException e) {
                DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalArgumentException", e);
                /*===== ログend =====*/
                DebugLog.logInfo("UtilCommunication", "end3 - getSignalStrengthField(Context, SignalStrength, String)");
                return Integer.MAX_VALUE;
            }
            catch (IllegalAccessException ne) {
                DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalAccessException", ne);
                /*===== ログend =====*/
                DebugLog.logInfo("UtilCommunication", "end4 - getSignalStrengthField(Context, SignalStrength, String)");
                return Integer.MAX_VALUE;
            }
            /*===== ログend =====*/
            DebugLog.logInfo("UtilCommunication", "end - getSignalStrengthField(Context, SignalStrength, String)");
        }
        return field;
    }

    /**
     * Reads a public int field of TelephonyManager by name, and serves the NETWORK_TYPE_* lookups
     * on older releases. The result is -1 for a null context, a null or empty name, a missing
     * TelephonyManager or a missing field; an access error while reading also leaves -1.
     */
    public static int getTelephonyManagerFieldValue(Context context, String fieldName) {
        int field = -1;
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "start - getTelephonyManagerFieldValue(Context, String)");
        if (context == null || fieldName == null || fieldName.equals("")) {
            DebugLog.logInfo("UtilCommunication", "end3 - getTelephonyManagerFieldValue(Context, String)");
            return -1;
        }
        TelephonyManager tel = DeviceInfoUtil.getTelephonyManager2(context);
        if (tel == null) {
            /*===== ログend =====*/
            DebugLog.logInfo("UtilCommunication", "end1 - getTelephonyManagerFieldValue(Context, String)");
            return -1;
        }
        Class telClass = tel.getClass();
        Field telField = null;
        try {
            // getField finds only public fields, including inherited ones. For a static constant,
            // getInt ignores the instance it is given.
            telField = telClass.getField(fieldName);
        }
        catch (NoSuchFieldException ne) {
            DebugLog.logErrorWithThrowable("UtilCommunication", "NoSuchFieldException1", ne);
            /*===== ログend =====*/
            DebugLog.logInfo("UtilCommunication", "end2 - getTelephonyManagerFieldValue(Context, String)");
            return -1;
        }
        try {
            field = telField.getInt(tel);
        }
        catch (IllegalArgumentException e) {
            DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalArgumentException2", e);
        }
        catch (IllegalAccessException ne) {
            DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalAccessException3", ne);
        }
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "end - getTelephonyManagerFieldValue(Context, String)");
        return field;
    }


    /**
     * Returns the list of cell information.
     * @return the list of cell information.
     */
    public static List getCellInfos() {
        // Returns the shared list exactly as stored, which may be null or come from an earlier
        // getSectorInfo run.
        return cellInfos;
    }


    /**
     * Returns the tracking area code.
     * @param context the context.
     * @param networkType The type of network.
     * @param cellInfo The CellInfo information.
     * @return the tracking area code.
     */
    public static int getTrackingAreaCode(Context context, int networkType, List cellInfo) {
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "start - getTrackingAreCode(Context, int)");
        // networkType is mapped to the technology code and getTac is read from the LTE identity.
        // Any code other than 0 or 5 returns Integer.MAX_VALUE without reading the list. With code
        // 5 on Android 9+, the first LTE cell is used even if it is not registered.
        int cellularType = getCellularIFMapping2(context, networkType);
        int trackingAreaCode = Integer.MAX_VALUE;
        if (cellularType == 5 || cellularType == 0)
            trackingAreaCode = getCellIdentityMethod(context, cellularType, cellInfo, "getTac", "", "", "");
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "end - getTrackingAreCode(Context, int)");
        return trackingAreaCode;
    }


    /**
     * Returns the latch.
     * @return the latch.
     */
    public static CountDownLatch getLatch() {
        return latch;
    }

    /**
     * Returns the Special Operator.
     * @param context the context.
     * @return the Special Operator. Or not Special one.
     */
    public static boolean isSpecialOperator(Context context) {
        // Returns true only when the network operator string equals one of OPERATOR_CODES exactly,
        // and false when there is no TelephonyManager. A null operator string never matches, since
        // String.equals(null) is false.
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return false;
        }
        String networkOperator = tm.getNetworkOperator();
        String[] operatorCodes = OPERATOR_CODES;
        // 拡張for文を使って、配列要素に順次アクセスしていく
        for (String code : operatorCodes) {
            if (code.equals(networkOperator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the override network type.
     * @return the override network type.
     */
    public static int getOverrideNetworkType() {
        return overrideNetworkType;
    }


    /**
     * Returns the status of 5G is connect. Or disconnect.
     * @param ssRsrp The ssRsrp.
     * @param ssRsrq The ssRsrq.
     * @param nrStatus The status of 5G.
     * @return the status of 5G is connect. Or disconnect.
     */
    public static boolean isNrConnected2(int ssRsrp, int ssRsrq, int nrStatus) {
        // NR counts as connected only on Android 10+, with at least one valid SS value according
        // to isValidSignalStrengthNr2, and with nrStatus other than 4. For example, (-95,
        // Integer.MAX_VALUE, 2) gives true and (-95, -11, 4) gives false.
        boolean isConnected = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isValidSignalStrengthNr2(ssRsrp, ssRsrq) && nrStatus != 4);
        DebugLog.logInfo("UtilCommunication", "isNrConnected(): " + isConnected);
        return isConnected;
    }

    /**
     * Returns the SignalStrength.
     * @return the SignalStrength.
     */
    public static SignalStrength getSignalStrength() {
        return signalStrength;
    }


    /**
     * Returns the status of 5G Signal Strength is valid. Or invalid.
     * @param ssRsrp The ssRsrp.
     * @param ssRsrq The ssRsrq.
     * @return the status of 5G Signal Strength is valid. Or invalid.
     */
    public static boolean isValidSignalStrengthNr2(int ssRsrp, int ssRsrq) {
        // A value is valid unless it is Integer.MIN_VALUE or Integer.MAX_VALUE, and one valid
        // value out of the two is enough. For example, (Integer.MAX_VALUE, -11) is valid and
        // (Integer.MIN_VALUE, Integer.MAX_VALUE) is not.
        boolean isValid = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && ((ssRsrp != Integer.MIN_VALUE && ssRsrp != Integer.MAX_VALUE) || ssRsrq != Integer.MIN_VALUE && ssRsrq != Integer.MAX_VALUE));
        DebugLog.logInfo("UtilCommunication", "isValidSignalStrengthNr(): " + isValid);
        return isValid;
    }


    /**
     * Returns the looper.
     * @return the looper.
     */
    public static Looper getLooper() {
        return looper;
    }


    /**
     * Returns the status of the transmission.
     * @param networkType The type of network.
     * @param roaming The status of roaming.
     * @return the status of the transmission.
     */
    public static int transNetworkType2(int networkType, int roaming) {
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "transNetworkType(): networkType = " + networkType + ", roaming = " + roaming);
        // A roaming value of 2 returns 99 before the network type is even looked at.
        if (roaming == 2) {
            DebugLog.logInfo("UtilCommunication", "transNetworkType(): ret = 99");
            return 99;
        }
        // 99 is also the result for any network type without a case, for example 0 or 16.
        int ret = 99;
        switch (networkType) {
        // Types 1, 2 and 11 give 102 whatever the roaming value (other than 2).
        case 1:
        case 2:
        case 11:
            ret = 102;
            break;

        // Types 4 and 7 depend on roaming: 0 gives 0, and any other value except 2 gives 101.
        case 4:
        case 7:
            if (roaming == 0)
                ret = 0;
            else
                ret = 101;
            break;

        // Types 3, 8, 9, 10 and 15 give 103 whatever the roaming value (other than 2).
        case 3:
        case 8:
        case 9:
        case 10:
        case 15:
            ret = 103;
            break;

        // Types 5, 6, 12 and 14 give 1 only when roaming is 0; with any other roaming value they
        // keep 99.
        case 5:
        case 6:
        case 12:
        case 14:
            if (roaming == 0)
                ret = 1;
            break;

        // Type 13 gives 4 without roaming and 100 otherwise. For example, (13, 1) returns 100,
        // which normalizeNetworkType later turns into -1.
        case 13:
            if (roaming == 0) {
                ret = 4;
            } else {
                ret = 100;
            }
            break;

        // Type 20 gives 9 for every roaming value that reaches the switch.
        case 20:
            ret = 9;
            break;
        }
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "transNetworkType(): ret = " + ret);
        return ret;
    }

    /**
     * Stores the reference as given, without copying it. The worker in getSectorInfo calls this
     * from onCellInfo on Android 10+ and directly before that.
     */
    public static void setCellInfos(List c){
        cellInfos = c;
    }

    /**
     * Builds an OutOfServiceHelper.NeighborCellInfo and saves it through
     * AlogPreferenceUtil.setOutOfServiceSectorInfo; nothing is saved for a null or empty list. The
     * scan stops at the first accepted LTE, GSM, CDMA or WCDMA cell, and NR cells met before that
     * point fill info.nrCellInfo. For codes 0 and 5 both neighbour lists are added as well.
     */
    public static void updateSectorInfo2(Context context, TelephonyManager tel, List cell, SignalStrength signalStrength, int cellularType, int overrideNetworkType) {
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "start - updateSectorInfo(Context, List<CellInfo>, int)");
        OutOfServiceHelper.NeighborCellInfo info = new OutOfServiceHelper.NeighborCellInfo();
        if (UtilCommon.isAndroid11OrLater()) {
            // On Android 11+ the override type from the display-info callbacks becomes
            // displayIcon. It may be Integer.MAX_VALUE when the network was neither LTE nor NR.
            info.displayIcon = overrideNetworkType;
            DebugLog.logInfo("UtilCommunication", "displayIcon               = " + info.displayIcon);
        }
        if (cell != null) {
            if (cell.size() != 0) {
                int cellularIFType = getCellularIFMapping2(context, cellularType);
                for (Iterator<CellInfo> iterator1 = cell.iterator(); iterator1.hasNext();) {
                    CellInfo cellInfo = (CellInfo)iterator1.next();
                    if (cellInfo instanceof CellInfoLte) {
                        CellInfoLte cellInfoLte = (CellInfoLte)cellInfo;
                        CellIdentityLte identityLte = cellInfoLte.getCellIdentity();
                        CellSignalStrengthLte signalStrengthLte = cellInfoLte.getCellSignalStrength();
                        // This is the same acceptance rule as in buildEndCellData: code 5 takes
                        // the first LTE cell in any state, and code 0 only a registered one.
                        if ((!cellInfoLte.isRegistered() || cellularIFType != 0) && cellularIFType != 5) {
                            continue;
                        }
                        int cellId = identityLte.getCi();
                        DebugLog.logInfo("UtilCommunication", "cellId = " + cellId);
                        // The same 8-bit split as elsewhere. For example, ci 0x101 (257) gives
                        // sectorId 1 and eNodeId 1.
                        info.sectorId = cellId & 0xFF;
                        info.eNodeId = cellId >>> 8;
                        info.tac = identityLte.getTac();
                        info.pci = identityLte.getPci();
                        info.freq = identityLte.getEarfcn();
                        // From Android 9 a missing SignalStrength is fetched from
                        // TelephonyManager. Because the parameter itself is reassigned, the RSRP
                        // fallback below also sees the fetched value.
                        if (UtilCommon.isAndroid9OrLater()) {
                            if (signalStrength == null && tel != null)
                                signalStrength = tel.getSignalStrength();
                        }
                        if (signalStrength != null) {
                            info.rsrq = getSignalStrengthField2(signalStrength, "mLteRsrq");
                            if (UtilCommon.isAndroid11OrLater()) {
                                info.sinr = getSignalStrengthField2(signalStrength, "mLteRssnr");
                            } else {
                                int rssnr = getSignalStrengthField2(signalStrength, "mLteRssnr");
                                info.sinr = (rssnr == Integer.MAX_VALUE) ? rssnr : rssnr / 10;
                            }

                        }
                        // When UtilCommon.isLifecycleSupported() holds, RSRP is the cell's own
                        // getDbm(). Otherwise it is read from the SignalStrength, and it keeps its
                        // default when there is none.
                        if (UtilCommon.isLifecycleSupported()) {
                            info.rsrp = signalStrengthLte.getDbm();
                        } else if (signalStrength != null) {
                            info.rsrp = getSignalStrengthField2(signalStrength, "mLteRsrp");
                        }
                        if (UtilCommon.isAndroid11OrLater()) {
                            if (identityLte.getBands() != null) {
                                int bandNum = identityLte.getBands().length;
                                if (bandNum != 0)
                                    info.bandNum = bandNum;
                            }
                            DebugLog.logInfo("UtilCommunication", "getBands()  length = " + info.bandNum);
                        }
                        DebugLog.logInfo("UtilCommunication", "sectorId(cellId & 0xFF)   = " + info.sectorId);
                        DebugLog.logInfo("UtilCommunication", "e Node B ID(cellId >>> 8) = " + info.eNodeId);
                        DebugLog.logInfo("UtilCommunication", "pci                       = " + info.pci);
                        DebugLog.logInfo("UtilCommunication", "tac                       = " + info.tac);
                        DebugLog.logInfo("UtilCommunication", "rsrq                      = " + info.rsrq);
                        DebugLog.logInfo("UtilCommunication", "rsrp                      = " + info.rsrp);
                        DebugLog.logInfo("UtilCommunication", "sinr                      = " + info.sinr);
                        DebugLog.logInfo("UtilCommunication", "freq                      = " + info.freq);
                        // The first accepted LTE cell ends the scan, so NR cells listed after it
                        // are never read into nrCellInfo.
                        break;
                    }
                    if (cellInfo instanceof CellInfoGsm) {
                        CellInfoGsm cellInfoGsm = (CellInfoGsm)cellInfo;
                        CellIdentityGsm identityGsm = cellInfoGsm.getCellIdentity();
                        if (!cellInfoGsm.isRegistered() || cellularIFType != 3) {
                            continue;
                        }
                        // For GSM, CDMA and WCDMA only a cell id is stored in eNodeId, without the
                        // 8-bit split. GSM and WCDMA also store a frequency when the feature flag
                        // is on.
                        info.eNodeId = identityGsm.getCid();
                        if (UtilCommon.isFeatureEnabled())
                            info.freq = identityGsm.getArfcn();
                        break;
                    }
                    if (cellInfo instanceof CellInfoCdma) {
                        CellInfoCdma cellInfoCdma = (CellInfoCdma)cellInfo;
                        CellIdentityCdma identityCdma = cellInfoCdma.getCellIdentity();
                        if (!cellInfoCdma.isRegistered() || cellularIFType != 1) {
                            continue;
                        }
                        info.eNodeId = identityCdma.getBasestationId();
                        break;
                    }
                    if (cellInfo instanceof CellInfoWcdma) {
                        CellInfoWcdma cellInfoWcdma = (CellInfoWcdma)cellInfo;
                        CellIdentityWcdma identityWcdma = cellInfoWcdma.getCellIdentity();
                        // A WCDMA cell that is not accepted falls through to the NR test below
                        // instead of continuing. That test fails for it because its class is not
                        // CellInfoNr.
                        if (cellInfoWcdma.isRegistered() && cellularIFType == 2) {
                            info.eNodeId = identityWcdma.getCid();
                            if (UtilCommon.isFeatureEnabled())
                                info.freq = identityWcdma.getUarfcn();
                            break;
                        }
                    }
                    // NR cells are matched by class name only on Android 10+ and read
                    // reflectively. None of these steps breaks out of the loop, so when several NR
                    // cells qualify, each one overwrites nrCellInfo and the last one wins;
                    // bandwidth is fetched again for each of them.
                    if (UtilCommon.isAndroid10OrLater() && cellInfo.getClass().getName().equals("android.telephony.CellInfoNr")) {
                        Object ret = DeviceInfoUtil.invokeNoArgMethod(cellInfo, "isRegistered");
                        // By operator precedence this reads: a result is present, and either the
                        // cell is registered with code 5 or the code is 0. With code 0
                        // registration is ignored, so an unregistered NR cell is also read.
                        if (ret != null && (((Boolean)ret).booleanValue() && cellularIFType == 5 || cellularIFType == 0)) {
                            Object cin = DeviceInfoUtil.invokeNoArgMethod(cellInfo, "getCellIdentity");
                            if (cin != null) {
                                ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getMccString");
                                if (ret != null)
                                    info.nrCellInfo.setMcc((String)ret);
                                ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getMncString");
                                if (ret != null)
                                    info.nrCellInfo.setMnc((String)ret);
                                ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getNci");
                                if (ret != null)
                                    info.nrCellInfo.setNci(((Long)ret).longValue());
                                ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getNrarfcn");
                                if (ret != null)
                                    info.nrCellInfo.setArfcn(((Integer)ret).intValue());
                                ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getPci");
                                if (ret != null)
                                    info.nrCellInfo.setPci(((Integer)ret).intValue());
                                ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getTac");
                                if (ret != null)
                                    info.nrCellInfo.setTac(((Integer)ret).intValue());
                            }
                            cin = DeviceInfoUtil.invokeNoArgMethod(cellInfo, "getCellSignalStrength");
                            if (cin != null) {
                                ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getAsuLevel");
                                if (ret != null)
                                    info.nrCellInfo.setAsuLevel(((Integer)ret).intValue());
                                ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getCsiRsrp");
                                if (ret != null)
                                    info.nrCellInfo.setCsiRsrp(((Integer)ret).intValue());
                                ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getCsiRsrq");
                                if (ret != null)
                                    info.nrCellInfo.setCsiRsrq(((Integer)ret).intValue());
                                ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getCsiSinr");
                                if (ret != null)
                                    info.nrCellInfo.setCsiSinr(((Integer)ret).intValue());
                                ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getDbm");
                                if (ret != null)
                                    info.nrCellInfo.setDbm(((Integer)ret).intValue());
                                ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getLevel");
                                if (ret != null)
                                    info.nrCellInfo.setLevel(((Integer)ret).intValue());
                                ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getSsRsrp");
                                if (ret != null)
                                    info.nrCellInfo.setSsRsrp(((Integer)ret).intValue());
                                ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getSsRsrq");
                                if (ret != null)
                                    info.nrCellInfo.setSsRsrq(((Integer)ret).intValue());
                                ret = DeviceInfoUtil.invokeNoArgMethod(cin, "getSsSinr");
                                if (ret != null)
                                    info.nrCellInfo.setSsSinr(((Integer)ret).intValue());
                            }
                            int[] bandWidth = getNetworkCapabilities2(context);
                            info.nrCellInfo.setDownstreamBandwidth(bandWidth[0]);
                            info.nrCellInfo.setUpstreamBandwidth(bandWidth[1]);
                        }
                    }
                }

                // Both neighbour lists are built from the full list, independent of where the scan
                // above stopped.
                if (cellularIFType == 0 || cellularIFType == 5) {
                    info.lteNeighbors = getNeighborCell2(cell, cellularIFType);
                    info.nrNeighbors = getNrNeighborCell2(cell);
                }
                // The record is saved even when no cell was accepted; it then holds its defaults
                // plus displayIcon and any NR data that was read.
                AlogPreferenceUtil.setOutOfServiceSectorInfo(context, info);
            } else {
                DebugLog.logInfo("UtilCommunication", "getAllCellInfo() size 0");
            }
        } else {
            DebugLog.logInfo("UtilCommunication", "getAllCellInfo() return null");
        }
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "end - updateSectorInfo(Context, List<CellInfo>, int)");
    }

    /**
     * The worker calls this before it registers any callback, so every callback of that run counts
     * down the new latch.
     */
    public static void setLatch(CountDownLatch d){
        latch = d;
    }

    /**
     * Sets the override network type.
     */
    public static void setOverrideNetworkType(int networkType){
        overrideNetworkType = networkType;
    }

    public static void setSignalStrength(SignalStrength signal){
        signalStrength = signal;
    }

    public static void setLooper(Looper loop){
        looper = loop;
    }

    /**
     * Pass-through used by getSectorInfo's worker; all the work happens in updateSectorInfo2.
     */
    public static void updateSector(Context context, TelephonyManager tel, List cell, SignalStrength signalStrength, int cellularType, int overrideNetworkType) {
        updateSectorInfo2(context, tel, cell, signalStrength, cellularType, overrideNetworkType);
    }

    /**
     * The values 100 to 103, which transNetworkType2 can return, become -1; every other value
     * passes through unchanged. For example, 101 gives -1 and 4 stays 4.
     */
    public static int normalizeNetworkType(final int rawNetworkType) {
        switch (rawNetworkType) {
            case 100:
            case 101:
            case 102:
            case 103:
                return -1;
            default:
                return rawNetworkType;
        }
    }

    public static String getAccessPointName2(Context context) {
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "start - getAccessPointName(Context)");
        // Returns NetworkInfo.getExtraInfo() of a connected mobile network and null in every other
        // case, including no ConnectivityManager and no active network.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String accessPointName = null;
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null) {
                DebugLog.logInfo("UtilCommunication", "end1 - getAccessPointName(Context)");
                return null;
            }
            if (networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                accessPointName = networkInfo.getExtraInfo();
        }
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "end - getAccessPointName(Context)");
        return accessPointName;
    }


    /**
     * Returns the antenna level.
     * @param context the context.
     * @param cellularType The status of cellular type.
     * @param cellInfo The cell information.
     * @return the antenna level.
     */
    public static int getAntennaLevel(Context context, int cellularType, List cellInfo) {
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "start - getAntennaPict(Context, int)");
        // The same method name, getLevel, is passed for all four technologies, so the level comes
        // from whichever cell matches the mapped code. The result is Integer.MAX_VALUE when no
        // cell matches.
        int antennaLevel = getCellSignalStrengthMethod2(context, getCellularIFMapping2(context, cellularType), cellInfo, "getLevel", "getLevel", "getLevel", "getLevel");
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "end - getAntennaPict(Context, int)");
        return antennaLevel;
    }


    /**
     * Returns the list of CellBandwidth.
     * @param context the context.
     * @return the list of CellBandwidth.
     */
    public static int[] getCellBandwidths(Context context) {
        // An empty array is returned before Android 9, for a null context, when there is no
        // TelephonyManager or ServiceState, and when getServiceState throws a SecurityException.
        int[] cellBandwidths = new int[0];
        if(!UtilCommon.isAndroid9OrLater()){
            DebugLog.logInfo("UtilCommunication", "getCellBandwidths: Less than API Level 28.");
            DebugLog.logInfo("UtilCommunication", "getCellBandwidths: " + Arrays.toString(cellBandwidths));
            return cellBandwidths;
        }

        if(context == null){
            DebugLog.logInfo("UtilCommunication", "getCellBandwidths: Context is null.");
            DebugLog.logInfo("UtilCommunication", "getCellBandwidths: " + Arrays.toString(cellBandwidths));
            return cellBandwidths;
        }

        TelephonyManager tel = DeviceInfoUtil.getTelephonyManager2(context);
        if(tel == null){
            DebugLog.logInfo("UtilCommunication", "getCellBandwidths: " + Arrays.toString(cellBandwidths));
            return cellBandwidths;
        }

        try {
            ServiceState serviceState = tel.getServiceState();
            if(serviceState == null){
                DebugLog.logInfo("UtilCommunication", "getCellBandwidths: " + Arrays.toString(cellBandwidths));
                return cellBandwidths;
            }
            // The ServiceState array is returned as it is.
            cellBandwidths = serviceState.getCellBandwidths();
        } catch (SecurityException e) {
            DebugLog.logWarning("UtilCommunication", "getCellBandwidths: SecurityException");
            DebugLog.logInfo("UtilCommunication", "getCellBandwidths: TelephonyManager.getServiceState() Permission Denied");
        }

        DebugLog.logInfo("UtilCommunication", "getCellBandwidths: " + Arrays.toString(cellBandwidths));
        return cellBandwidths;
    }


    /**
     * Sets the data of cell information.
     * @param context the context.
     * @param signalStrength The SignalStrength information.
     * @param cellInfo The cell information.
     * @param cellularType The status of cellular type.
     * @param dataCommunication The DataCommunication information.
     * @return void.
     */
    public static void getCellData2(Context context, SignalStrength signalStrength, List cellInfo, int cellularType, CellSample dataCommunication) {
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "start - getCellData(Context, SignalStrength, int, DataCommunication)");
        // A null sample returns at once, before any mapping or telephony read takes place.
        if (dataCommunication == null)
            return;
        int cellularIFType = getCellularIFMapping2(context, cellularType);
        // The signal values default to Integer.MAX_VALUE and are read only for codes 5 and 0.
        int rsrp = Integer.MAX_VALUE;
        int rsrq = Integer.MAX_VALUE;
        int sinr = Integer.MAX_VALUE;
        if (cellularIFType == 5 || cellularIFType == 0) {
            dataCommunication.setSignalMetrics(getDataNrCellInfo2(context, cellularIFType, cellInfo, signalStrength));
            // RSRP is read with code 0, not the mapped code, so even for the NR code it comes from
            // a registered LTE cell rather than from the first LTE cell in any state.
            rsrp = getCellSignalStrengthMethod2(context, 0, cellInfo, "getDbm", "", "", "");
            rsrq = getSignalStrengthField2(signalStrength, "mLteRsrq");
            if (UtilCommon.isAndroid11OrLater()) {
                sinr = getSignalStrengthField2(signalStrength, "mLteRssnr");
            } else {
                int rssnr = getSignalStrengthField2(signalStrength, "mLteRssnr");
                sinr = (rssnr == Integer.MAX_VALUE) ? rssnr : rssnr / 10;
            }
        }
        // Getter names are passed in the order LTE, CDMA, WCDMA, GSM. An empty name means that
        // technology has no such value; on Android 9+ it gives Integer.MAX_VALUE for that
        // technology.
        int cellId = getCellIdentityMethod(context, cellularIFType, cellInfo, "getCi", "getBasestationId", "getCid", "getCid");
        int sectorId = Integer.MAX_VALUE;
        // For codes 5 and 0 the id is split, and cellId is reused to hold the eNodeB part, so
        // setCellInfoBasic receives 0x1A2B and sector 0x3C for a ci of 0x1A2B3C. For other codes
        // the raw id is passed on and sectorId stays Integer.MAX_VALUE.
        if (cellularIFType == 5 || cellularIFType == 0) {
            DebugLog.logInfo("UtilCommunication", "cellId = " + cellId);
            sectorId = cellId & 0xFF;
            cellId = cellId >>> 8;
            DebugLog.logInfo("UtilCommunication", "sectorId(cellId & 0xFF) = " + sectorId);
            DebugLog.logInfo("UtilCommunication", "e Node B ID(cellId >>> 8) = " + cellId);
        }
        int pci = getCellIdentityMethod(context, cellularIFType, cellInfo, "getPci", "", "", "");
        int freq = Integer.MAX_VALUE;
        if (UtilCommon.isFeatureEnabled()) {
            // The frequency is the EARFCN for LTE, UARFCN for WCDMA and ARFCN for GSM. CDMA has
            // none, so it yields Integer.MAX_VALUE.
            freq = getCellIdentityMethod(context, cellularIFType, cellInfo, "getEarfcn", "", "getUarfcn", "getArfcn");
            DebugLog.logInfo("UtilCommunication", "freq = " + freq);
        }
        if (UtilCommon.isAndroid11OrLater()) {
            // getBands here yields the number of LTE bands, not the bands themselves. It is
            // Integer.MAX_VALUE when the list is empty or no cell matches, and below Android 11
            // the value is set directly.
            int bandNum = getCellIdentityMethod(context, cellularIFType, cellInfo, "getBands", "", "", "");
            DebugLog.logInfo("UtilCommunication", "bandNum = " + bandNum);
            dataCommunication.setCellType(bandNum);
        } else {
            dataCommunication.setCellType(Integer.MAX_VALUE);
        }
        dataCommunication.setCellInfoBasic(rsrp, rsrq, sinr, cellId, sectorId, pci, freq);
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "end - getCellData(Context, SignalStrength, int, DataCommunication)");
    }


    /**
     * Returns the cell identity.
     * @param context the context.
     * @param cellularType The status of cellular type.
     * @param cellInfo The cell information.
     * @param lteMethodName The name of LTE method.
     * @param cdmaMethodName The name of CDMA method.
     * @param wcdmaMethodName The name of WCDMA method.
     * @param gsmMethodName The name of GSM method.
     * @return the cell identity.
     */
    public static int getCellIdentity2(Context context, int cellularType, List cellInfo, String lteMethodName, String cdmaMethodName, String wcdmaMethodName, String gsmMethodName) {
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "start - getCellIdentity(Context, int, String, String, String, String)");
        // Android 9+ reader of one identity value, by getter name, from the first accepted cell.
        // It uses the list passed in on Android 10+ and reads getAllCellInfo on Android 9. Below
        // Android 9 it returns Integer.MAX_VALUE without reading anything; getCellIdentityMethod
        // sends those releases to its own reflective path.
        int fieldValue = Integer.MAX_VALUE;
        if (UtilCommon.isAndroid9OrLater()) {
            TelephonyManager tel = null;
            List cellInfos = cellInfo;
            if (!UtilCommon.isAndroid10OrLater()) {
                tel = DeviceInfoUtil.getTelephonyManager2(context);
                if (tel == null) {
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication", "end2 - getCellIdentity(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                cellInfos = tel.getAllCellInfo();
            }
            if (cellInfos == null) {
                DebugLog.logInfo("UtilCommunication", "getAllCellInfoの取得失敗");
                /*===== ログend =====*/
                DebugLog.logInfo("UtilCommunication", "end7 - getCellIdentity(Context, int, String, String, String, String)");
                return Integer.MAX_VALUE;
            }
            for (Iterator<CellInfo> iterator = cellInfos.iterator(); iterator.hasNext();) {
                CellInfo tmpCellInfo = (CellInfo)iterator.next();
                if (tmpCellInfo instanceof CellInfoLte) {
                    CellInfoLte cellInfoLte = (CellInfoLte)tmpCellInfo;
                    CellIdentityLte identityLte = cellInfoLte.getCellIdentity();
                    // An LTE cell is accepted when it is registered with code 0, or in any state
                    // with code 5. The getter name then decides which value is returned, and an
                    // unknown name moves on to the next cell.
                    if (((cellInfoLte.isRegistered() && cellularType == 0) || cellularType == 5) && !TextUtils.isEmpty(lteMethodName)) {
                        if (lteMethodName.equals("getCi")) {
                            fieldValue = identityLte.getCi();
                            DebugLog.logInfo("UtilCommunication", "getCi() = " + fieldValue);
                            break;
                        }
                        if (lteMethodName.equals("getEarfcn")) {
                            fieldValue = identityLte.getEarfcn();
                            DebugLog.logInfo("UtilCommunication", "getEarfcn() = " + fieldValue);
                            break;
                        }
                        if (lteMethodName.equals("getPci")) {
                            fieldValue = identityLte.getPci();
                            DebugLog.logInfo("UtilCommunication", "getPci() = " + fieldValue);
                            break;
                        }
                        if (lteMethodName.equals("getTac")) {
                            fieldValue = identityLte.getTac();
                            DebugLog.logInfo("UtilCommunication", "getTac() = " + fieldValue);
                            break;
                        }
                        // getBands does not break out of the loop. With code 5, every later LTE
                        // cell that has a non-empty band list replaces the count, so the last such
                        // cell wins.
                        if (lteMethodName.equals("getBands") && UtilCommon.isAndroid11OrLater()) {
                            if (identityLte.getBands() != null) {
                                int bandNum = identityLte.getBands().length;
                                if (bandNum != 0)
                                    fieldValue = bandNum;
                            }
                            DebugLog.logInfo("UtilCommunication", "getBands() length = " + fieldValue);
                        }
                    }
                    continue;
                }
                if (tmpCellInfo instanceof CellInfoGsm) {
                    CellInfoGsm cellInfoGsm = (CellInfoGsm)tmpCellInfo;
                    CellIdentityGsm identityGsm = cellInfoGsm.getCellIdentity();
                    // A GSM cell answers only getCid or getArfcn, and only when it is registered
                    // and the code is 3.
                    if (cellInfoGsm.isRegistered() && cellularType == 3 && !TextUtils.isEmpty(gsmMethodName)) {
                        if (gsmMethodName.equals("getCid")) {
                            fieldValue = identityGsm.getCid();
                            DebugLog.logInfo("UtilCommunication", "getCid() = " + fieldValue);
                            break;
                        }
                        if (gsmMethodName.equals("getArfcn")) {
                            fieldValue = identityGsm.getArfcn();
                            DebugLog.logInfo("UtilCommunication", "getArfcn() = " + fieldValue);
                            break;
                        }
                    }
                    continue;
                }
                if (tmpCellInfo instanceof CellInfoCdma) {
                    CellInfoCdma cellInfoCdma = (CellInfoCdma)tmpCellInfo;
                    CellIdentityCdma identityCdma = cellInfoCdma.getCellIdentity();
                    // A CDMA cell answers only getBasestationId; any other name leaves the value
                    // unset and the scan continues.
                    if (cellInfoCdma.isRegistered() && cellularType == 1 && !TextUtils.isEmpty(cdmaMethodName) && cdmaMethodName.equals("getBasestationId")) {
                        fieldValue = identityCdma.getBasestationId();
                        DebugLog.logInfo("UtilCommunication", "getBasestationId() = " + fieldValue);
                        break;
                    }
                    continue;
                }
                if (tmpCellInfo instanceof CellInfoWcdma) {
                    CellInfoWcdma cellInfoWcdma = (CellInfoWcdma)tmpCellInfo;
                    CellIdentityWcdma identityWcdma = cellInfoWcdma.getCellIdentity();
                    // A WCDMA cell answers only getCid or getUarfcn, and only when it is
                    // registered and the code is 2.
                    if (cellInfoWcdma.isRegistered() && cellularType == 2 && !TextUtils.isEmpty(wcdmaMethodName)) {
                        if (wcdmaMethodName.equals("getCid")) {
                            fieldValue = identityWcdma.getCid();
                            DebugLog.logInfo("UtilCommunication", "getCid() = " + fieldValue);
                            break;
                        }
                        if (wcdmaMethodName.equals("getUarfcn")) {
                            fieldValue = identityWcdma.getUarfcn();
                            DebugLog.logInfo("UtilCommunication", "getUarfcn() = " + fieldValue);
                            break;
                        }
                    }
                    continue;
                }
            }

        }
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "end - getCellIdentity(Context, int, String, String, String, String)");
        return fieldValue;
    }

    /**
     * Before Android 9 the value is read entirely through reflection: getAllCellInfo, then
     * isRegistered and getCellIdentity on each cell, then the named getter on an identity chosen
     * by class name. From Android 9 the call goes to getCellIdentity2. Any reflection failure
     * returns Integer.MAX_VALUE at once.
     */
    public static int getCellIdentityMethod(Context context, int cellularType, List cellInfoList, String methodName1, String methodName2, String methodName3, String methodName4) {
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "start - getCellIdentityMethod(Context, int, String, String, String, String)");
        if (UtilCommon.isAndroid9OrLater())
            return getCellIdentity2(context, cellularType, cellInfoList, methodName1, methodName2, methodName3, methodName4);
        int retField = Integer.MAX_VALUE;
        TelephonyManager tel = DeviceInfoUtil.getTelephonyManager2(context);
        if (tel != null) {
            Class telClass = tel.getClass();
            Method method = null;
            try {
                method = telClass.getMethod("getAllCellInfo", (Class[])null);
            }
            catch (NoSuchMethodException e) {
                DebugLog.logErrorWithThrowable("UtilCommunication", "NoSuchMethodException1", e);
                /*===== ログend =====*/
                DebugLog.logInfo("UtilCommunication", "end3 - getCellIdentityMethod(Context, int, String, String, String, String)");
                return Integer.MAX_VALUE;
            }
            ArrayList cellInfos = null;
            try {
                cellInfos = (ArrayList)method.invoke(tel, (Object[])null);
            }
            catch (IllegalArgumentException e) {
                DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalArgumentException1", e);
                /*===== ログend =====*/
                DebugLog.logInfo("UtilCommunication", "end4 - getCellIdentityMethod(Context, int, String, String, String, String)");
                return Integer.MAX_VALUE;
            }
            catch (IllegalAccessException e) {
                DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalAccessException1", e);
                /*===== ログend =====*/
                DebugLog.logInfo("UtilCommunication", "end5 - getCellIdentityMethod(Context, int, String, String, String, String)");
                return Integer.MAX_VALUE;
            }
            catch (InvocationTargetException e) {
                DebugLog.logErrorWithThrowable("UtilCommunication", "InvocationTargetException1", e);
                /*===== ログend =====*/
                DebugLog.logInfo("UtilCommunication", "end6 - getCellIdentityMethod(Context, int, String, String, String, String)");
                return Integer.MAX_VALUE;
            }
            if (cellInfos == null) {
                DebugLog.logInfo("UtilCommunication", "getAllCellInfoの取得失敗");
                /*===== ログend =====*/
                DebugLog.logInfo("UtilCommunication", "end7 - getCellIdentityMethod(Context, int, String, String, String, String)");
                return Integer.MAX_VALUE;
            }
            // The getter named for a cell's technology is looked up before registration is tested.
            // An empty name, as passed for a technology without the value, therefore makes
            // getMethod fail, and any cell of that technology in the list ends the call with
            // Integer.MAX_VALUE.
            for (int i = 0; i < cellInfos.size(); i++) {
                Object cellInfo = cellInfos.get(i);
                Class cellInfoClass = cellInfo.getClass();
                method = null;
                try {
                    method = cellInfoClass.getMethod("isRegistered", (Class[])null);
                }
                catch (NoSuchMethodException e) {
                    DebugLog.logErrorWithThrowable("UtilCommunication", "NoSuchMethodException2", e);
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication",
                            "end8 - getCellIdentityMethod(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                boolean isRegistered = false;
                try {
                    isRegistered = ((Boolean)method.invoke(cellInfo, (Object[])null)).booleanValue();
                }
                catch (IllegalArgumentException e) {
                    DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalArgumentException2", e);
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication",
                            "end9 - getCellIdentityMethod(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                catch (IllegalAccessException e) {
                    DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalAccessException2", e);
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication",
                            "end10 - getCellIdentityMethod(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                catch (InvocationTargetException e) {
                    DebugLog.logErrorWithThrowable("UtilCommunication", "InvocationTargetException2", e);
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication",
                            "end11 - getCellIdentityMethod(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                method = null;
                try {
                    method = cellInfoClass.getMethod("getCellIdentity", (Class[])null);
                }
                catch (NoSuchMethodException e) {
                    DebugLog.logErrorWithThrowable("UtilCommunication", "NoSuchMethodException3", e);
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication",
                            "end12 - getCellIdentityMethod(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                Object CellIdentityXXX = null;
                try {
                    CellIdentityXXX = method.invoke(cellInfo, (Object[])null);
                }
                catch (IllegalArgumentException e) {
                    DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalArgumentException3", e);
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication",
                            "end13 - getCellIdentityMethod(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                catch (IllegalAccessException e) {
                    DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalAccessException3", e);
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication",
                            "end14 - getCellIdentityMethod(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                catch (InvocationTargetException e) {
                    DebugLog.logErrorWithThrowable("UtilCommunication", "InvocationTargetException3", e);
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication",
                            "end15 - getCellIdentityMethod(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                // Identity classes are compared by exact name, so any other identity type falls to
                // the branch that only logs.
                Class CellIdentityXXXClass = CellIdentityXXX.getClass();
                String CellIdentityXXXClassName = CellIdentityXXXClass.getName();
                if (CellIdentityXXXClassName.equals("android.telephony.CellIdentityLte")) {
                    method = null;
                    try {
                        method = CellIdentityXXXClass.getMethod(methodName1, (Class[])null);
                    }
                    catch (NoSuchMethodException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "NoSuchMethodException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end21 - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    Object value = null;
                    try {
                        value = method.invoke(CellIdentityXXX, (Object[])null);
                    }
                    catch (IllegalArgumentException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalArgumentException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end22 - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    catch (IllegalAccessException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalAccessException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end23 - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    catch (InvocationTargetException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "InvocationTargetException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end24 - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    // The getter runs for every LTE identity, but its value is returned only for a
                    // registered cell with code 0. Code 5 never returns from this branch, so the
                    // NR code gets Integer.MAX_VALUE on releases before Android 9.
                    if (isRegistered && cellularType == 0) {
                        // The unboxing cast expects the getter to return an Integer, as the int
                        // getters such as getCi and getPci do.
                        retField = ((Integer)value).intValue();
                        DebugLog.logInfo("UtilCommunication", methodName1 + "=" + retField);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return retField;
                    }
                    continue;
                }
                if (CellIdentityXXXClassName.equals("android.telephony.CellIdentityCdma")) {
                    method = null;
                    try {
                        method = CellIdentityXXXClass.getMethod(methodName2, (Class[])null);
                    }
                    catch (NoSuchMethodException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "NoSuchMethodException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end31 - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    Object value = null;
                    try {
                        value = method.invoke(CellIdentityXXX, (Object[])null);
                    }
                    catch (IllegalArgumentException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalArgumentException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end32 - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    catch (IllegalAccessException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalAccessException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end33 - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    catch (InvocationTargetException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "InvocationTargetException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end34 - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    if (isRegistered && cellularType == 1) {
                        retField = ((Integer)value).intValue();
                        DebugLog.logInfo("UtilCommunication", methodName2 + "=" + retField);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return retField;
                    }
                    continue;
                }
                if (CellIdentityXXXClassName.equals("android.telephony.CellIdentityWcdma")) {
                    method = null;
                    try {
                        method = CellIdentityXXXClass.getMethod(methodName3, (Class[])null);
                    }
                    catch (NoSuchMethodException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "NoSuchMethodException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end41 - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    Object value = null;
                    try {
                        value = method.invoke(CellIdentityXXX, (Object[])null);
                    }
                    catch (IllegalArgumentException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalArgumentException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end42 - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    catch (IllegalAccessException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalAccessException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end43 - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    catch (InvocationTargetException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "InvocationTargetException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end44 - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    if (isRegistered && cellularType == 2) {
                        retField = ((Integer)value).intValue();
                        DebugLog.logInfo("UtilCommunication", methodName3 + "=" + retField);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return retField;
                    }
                    continue;
                }
                if (CellIdentityXXXClassName.equals("android.telephony.CellIdentityGsm")) {
                    method = null;
                    try {
                        method = CellIdentityXXXClass.getMethod(methodName4, (Class[])null);
                    }
                    catch (NoSuchMethodException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "NoSuchMethodException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end51 - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    Object value = null;
                    try {
                        value = method.invoke(CellIdentityXXX, (Object[])null);
                    }
                    catch (IllegalArgumentException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalArgumentException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end52 - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    catch (IllegalAccessException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalAccessException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end53 - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    catch (InvocationTargetException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "InvocationTargetException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end54 - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    if (isRegistered && cellularType == 3) {
                        retField = ((Integer)value).intValue();
                        DebugLog.logInfo("UtilCommunication", methodName4 + "=" + retField);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end - getCellIdentityMethod(Context, int, String, String, String, String)");
                        return retField;
                    }
                    continue;
                }
                // Registered cells of any other identity type are only logged.
                if (isRegistered) {
                    DebugLog.logInfo("UtilCommunication", "Registered CellIdentityXXX : " + CellIdentityXXXClass.toString());
                    DebugLog.logInfo("UtilCommunication", "CellIdentityXXX : " + CellIdentityXXX.toString());
                }
            }

        }
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "end - getCellIdentityMethod(Context, int, String, String, String, String)");
        return retField;
    }

    /**
     * On Android 10+ the given list is returned unchanged. Earlier releases replace it with a
     * fresh getAllCellInfo() result, and keep the given list only when the context or the
     * TelephonyManager is null.
     */
    public static List resolveCellInfos(Context context, List cellInfos) {
        if(UtilCommon.isAndroid10OrLater()){
            DebugLog.logInfo("UtilCommunication", "getCellInfoList: " + cellInfos);
            return cellInfos;
        }

        DebugLog.logInfo("UtilCommunication", "getCellInfoList: Less than API Level 29.");
        if (context == null) {
            DebugLog.logInfo("UtilCommunication", "getCellInfoList: Context is null.");
            return cellInfos;
        }

        TelephonyManager telephonyManager = DeviceInfoUtil.getTelephonyManager2(context);
        if (telephonyManager == null) {
            DebugLog.logInfo("UtilCommunication", "getCellInfoList: TelephonyManager is null.");
            return cellInfos;
        }

        List allCellInfos = telephonyManager.getAllCellInfo();
        DebugLog.logInfo("UtilCommunication", "getCellInfoList: " + allCellInfos);
        return allCellInfos;
    }

    /**
     * Android 9+ reader of getDbm or getLevel from the first accepted cell, using the same
     * acceptance rules as getCellIdentity2. LTE answers both names, while GSM, CDMA and WCDMA
     * answer only getLevel. The result is Integer.MAX_VALUE when nothing matches.
     */
    public static int getCellSignalStrength2(Context context, int cellularType, List cellInfos, String methodName1, String methodName2, String methodName3, String methodName4) {
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "start - getCellSignalStrength(Context, int, String, String, String, String)");
        int levelField = Integer.MAX_VALUE;
        if (UtilCommon.isAndroid9OrLater()) {
            TelephonyManager tel = null;
            List cellInfo = cellInfos;
            if (!UtilCommon.isAndroid10OrLater()) {
                tel = DeviceInfoUtil.getTelephonyManager2(context);
                if (tel == null) {
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication", "end2 - getCellSignalStrength(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                cellInfo = tel.getAllCellInfo();
            }
            if (cellInfo == null) {
                DebugLog.logInfo("UtilCommunication", "getAllCellInfoの取得失敗");
                /*===== ログend =====*/
                DebugLog.logInfo("UtilCommunication", "end7 - getCellSignalStrength(Context, int, String, String, String, String)");
                return Integer.MAX_VALUE;
            }
            for (Iterator<CellInfo> iterator = cellInfo.iterator(); iterator.hasNext();) {
                CellInfo tmpCellInfo = (CellInfo)iterator.next();
                if (tmpCellInfo instanceof CellInfoLte) {
                    CellInfoLte cellInfoLte = (CellInfoLte)tmpCellInfo;
                    CellSignalStrengthLte signalStrengthLte = cellInfoLte.getCellSignalStrength();
                    // Both LTE tests repeat the acceptance rule. A name other than getDbm or
                    // getLevel leaves the value at Integer.MAX_VALUE and moves on to the next
                    // cell.
                    if (((cellInfoLte.isRegistered() && cellularType == 0) || cellularType == 5) && !TextUtils.isEmpty(methodName1) &&
                            methodName1.equals("getDbm")) {
                        levelField = signalStrengthLte.getDbm();
                        DebugLog.logInfo("UtilCommunication", "getDbm() = " + levelField);
                        break;
                    }
                    if (((cellInfoLte.isRegistered() && cellularType == 0) || cellularType == 5) && !TextUtils.isEmpty(methodName1) &&
                            methodName1.equals("getLevel")) {
                        levelField = signalStrengthLte.getLevel();
                        DebugLog.logInfo("UtilCommunication", "getLevel() = " + levelField);
                        break;
                    }
                    continue;
                }
                if (tmpCellInfo instanceof CellInfoGsm) {
                    CellInfoGsm cellInfoGsm = (CellInfoGsm)tmpCellInfo;
                    CellSignalStrengthGsm signalStrengthGsm = cellInfoGsm.getCellSignalStrength();
                    if (cellInfoGsm.isRegistered() && cellularType == 3 && !TextUtils.isEmpty(methodName4) && methodName4.equals("getLevel")) {
                        levelField = signalStrengthGsm.getLevel();
                        DebugLog.logInfo("UtilCommunication", "getLevel() = " + levelField);
                        break;
                    }
                    continue;
                }
                if (tmpCellInfo instanceof CellInfoCdma) {
                    CellInfoCdma cellInfoCdma = (CellInfoCdma)tmpCellInfo;
                    CellSignalStrengthCdma signalStrengthCdma = cellInfoCdma.getCellSignalStrength();
                    if (cellInfoCdma.isRegistered() && cellularType == 1 && !TextUtils.isEmpty(methodName2) && methodName2.equals("getLevel")) {
                        levelField = signalStrengthCdma.getLevel();
                        DebugLog.logInfo("UtilCommunication", "getLevel() = " + levelField);
                        break;
                    }
                    continue;
                }
                if (tmpCellInfo instanceof CellInfoWcdma) {
                    CellInfoWcdma cellInfoWcdma = (CellInfoWcdma)tmpCellInfo;
                    CellSignalStrengthWcdma signalStrengthWcdma = cellInfoWcdma.getCellSignalStrength();
                    if (cellInfoWcdma.isRegistered() && cellularType == 2 && !TextUtils.isEmpty(methodName3) && methodName3.equals("getLevel")) {
                        levelField = signalStrengthWcdma.getLevel();
                        DebugLog.logInfo("UtilCommunication", "getLevel() = " + levelField);
                        break;
                    }
                    continue;
                }
            }

        }
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "end - getCellSignalStrength(Context, int, String, String, String, String)");
        return levelField;
    }

    /**
     * The reflective counterpart of getCellSignalStrength2 for releases before Android 9, built
     * like getCellIdentityMethod but calling getCellSignalStrength. GSM uses methodName4 and WCDMA
     * methodName3, following the parameter order LTE, CDMA, WCDMA, GSM.
     */
    public static int getCellSignalStrengthMethod2(Context context, int cellularType, List cellInfo, String methodName1, String methodName2, String methodName3, String methodName4) {
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "start - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
        if (UtilCommon.isAndroid9OrLater())
            return getCellSignalStrength2(context, cellularType, cellInfo, methodName1, methodName2, methodName3, methodName4);
        int retField = Integer.MAX_VALUE;
        TelephonyManager tel = DeviceInfoUtil.getTelephonyManager2(context);
        if (tel != null) {
            Class telClass = tel.getClass();
            Method method = null;
            try {
                method = telClass.getMethod("getAllCellInfo", (Class[])null);
            }
            catch (NoSuchMethodException e) {
                DebugLog.logErrorWithThrowable("UtilCommunication", "NoSuchMethodException1", e);
                /*===== ログend =====*/
                DebugLog.logInfo("UtilCommunication",
                        "end3 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                return Integer.MAX_VALUE;
            }
            ArrayList cellInfos = null;
            try {
                cellInfos = (ArrayList)method.invoke(tel, (Object[])null);
            }
            catch (IllegalArgumentException e) {
                DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalArgumentException1", e);
                /*===== ログend =====*/
                DebugLog.logInfo("UtilCommunication",
                        "end4 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                return Integer.MAX_VALUE;
            }
            catch (IllegalAccessException e) {
                DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalAccessException1", e);
                /*===== ログend =====*/
                DebugLog.logInfo("UtilCommunication",
                        "end5 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                return Integer.MAX_VALUE;
            }
            catch (InvocationTargetException e) {
                DebugLog.logErrorWithThrowable("UtilCommunication", "InvocationTargetException1", e);
                /*===== ログend =====*/
                DebugLog.logInfo("UtilCommunication",
                        "end6 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                return Integer.MAX_VALUE;
            }
            if (cellInfos == null) {
                DebugLog.logInfo("UtilCommunication", "getAllCellInfoの取得失敗");
                /*===== ログend =====*/
                DebugLog.logInfo("UtilCommunication",
                        "end7 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                return Integer.MAX_VALUE;
            }
            for (int i = 0; i < cellInfos.size(); i++) {
                Object cellInfoItem = cellInfos.get(i);
                Class cellInfoClass = cellInfoItem.getClass();
                method = null;
                try {
                    method = cellInfoClass.getMethod("isRegistered", (Class[])null);
                }
                catch (NoSuchMethodException e) {
                    DebugLog.logErrorWithThrowable("UtilCommunication", "NoSuchMethodException2", e);
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication",
                            "end8 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                boolean isRegistered = false;
                try {
                    isRegistered = ((Boolean)method.invoke(cellInfoItem, (Object[])null)).booleanValue();
                }
                catch (IllegalArgumentException e) {
                    DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalArgumentException2", e);
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication",
                            "end9 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                catch (IllegalAccessException e) {
                    DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalAccessException2", e);
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication",
                            "end10 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                catch (InvocationTargetException e) {
                    DebugLog.logErrorWithThrowable("UtilCommunication", "InvocationTargetException2", e);
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication",
                            "end11 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                method = null;
                try {
                    method = cellInfoClass.getMethod("getCellSignalStrength", (Class[])null);
                }
                catch (NoSuchMethodException e) {
                    DebugLog.logErrorWithThrowable("UtilCommunication", "NoSuchMethodException3", e);
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication",
                            "end12 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                Object CellSignalStrengthXXX = null;
                try {
                    CellSignalStrengthXXX = method.invoke(cellInfoItem, (Object[])null);
                }
                catch (IllegalArgumentException e) {
                    DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalArgumentException3", e);
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication",
                            "end13 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                catch (IllegalAccessException e) {
                    DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalAccessException3", e);
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication",
                            "end14 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                catch (InvocationTargetException e) {
                    DebugLog.logErrorWithThrowable("UtilCommunication", "InvocationTargetException3", e);
                    /*===== ログend =====*/
                    DebugLog.logInfo("UtilCommunication",
                            "end15 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                    return Integer.MAX_VALUE;
                }
                Class CellSignalStrengthXXXClass = CellSignalStrengthXXX.getClass();
                String CellSignalStrengthXXXClassName = CellSignalStrengthXXXClass.getName();
                if (CellSignalStrengthXXXClassName.equals("android.telephony.CellSignalStrengthLte")) {
                    method = null;
                    try {
                        method = CellSignalStrengthXXXClass.getMethod(methodName1, (Class[])null);
                    }
                    catch (NoSuchMethodException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "NoSuchMethodException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end21 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    Object value = null;
                    try {
                        value = method.invoke(CellSignalStrengthXXX, (Object[])null);
                    }
                    catch (IllegalArgumentException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalArgumentException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end22 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    catch (IllegalAccessException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalAccessException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end23 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    catch (InvocationTargetException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "InvocationTargetException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end24 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    // As in getCellIdentityMethod, a value is returned only for a registered LTE
                    // cell with code 0; any other LTE cell continues the scan.
                    if (isRegistered && cellularType == 0) {
                        retField = ((Integer)value).intValue();
                        DebugLog.logInfo("UtilCommunication", methodName1 + "=" + retField);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return retField;
                    }
                    continue;
                }
                if (CellSignalStrengthXXXClassName.equals("android.telephony.CellSignalStrengthCdma")) {
                    method = null;
                    try {
                        method = CellSignalStrengthXXXClass.getMethod(methodName2, (Class[])null);
                    }
                    catch (NoSuchMethodException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "NoSuchMethodException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end31 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    Object value = null;
                    try {
                        value = method.invoke(CellSignalStrengthXXX, (Object[])null);
                    }
                    catch (IllegalArgumentException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalArgumentException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end32 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    catch (IllegalAccessException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalAccessException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end33 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    catch (InvocationTargetException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "InvocationTargetException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end34 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    if (isRegistered && cellularType == 1) {
                        retField = ((Integer)value).intValue();
                        DebugLog.logInfo("UtilCommunication", methodName2 + "=" + retField);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return retField;
                    }
                    continue;
                }
                if (CellSignalStrengthXXXClassName.equals("android.telephony.CellSignalStrengthGsm")) {
                    method = null;
                    try {
                        method = CellSignalStrengthXXXClass.getMethod(methodName4, (Class[])null);
                    }
                    catch (NoSuchMethodException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "NoSuchMethodException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end41 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    Object value = null;
                    try {
                        value = method.invoke(CellSignalStrengthXXX, (Object[])null);
                    }
                    catch (IllegalArgumentException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalArgumentException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end42 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    catch (IllegalAccessException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalAccessException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end43 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    catch (InvocationTargetException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "InvocationTargetException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end44 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    if (isRegistered && cellularType == 3) {
                        retField = ((Integer)value).intValue();
                        DebugLog.logInfo("UtilCommunication", methodName4 + "=" + retField);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return retField;
                    }
                    continue;
                }
                if (CellSignalStrengthXXXClassName.equals("android.telephony.CellSignalStrengthWcdma")) {
                    method = null;
                    try {
                        method = CellSignalStrengthXXXClass.getMethod(methodName3, (Class[])null);
                    }
                    catch (NoSuchMethodException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "NoSuchMethodException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end51 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    Object value = null;
                    try {
                        value = method.invoke(CellSignalStrengthXXX, (Object[])null);
                    }
                    catch (IllegalArgumentException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalArgumentException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end52 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    catch (IllegalAccessException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "IllegalAccessException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end53 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    catch (InvocationTargetException e) {
                        DebugLog.logErrorWithThrowable("UtilCommunication", "InvocationTargetException4", e);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end54 - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return Integer.MAX_VALUE;
                    }
                    if (isRegistered && cellularType == 2) {
                        retField = ((Integer)value).intValue();
                        DebugLog.logInfo("UtilCommunication", methodName3 + "=" + retField);
                        /*===== ログend =====*/
                        DebugLog.logInfo("UtilCommunication",
                                "end - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
                        return retField;
                    }
                    continue;
                }
                if (isRegistered) {
                    DebugLog.logInfo("UtilCommunication", "Registered CellIdentityXXX : " + CellSignalStrengthXXXClass.toString());
                    DebugLog.logInfo("UtilCommunication", "CellIdentityXXX : " + CellSignalStrengthXXX.toString());
                }
            }

        }
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "end - getCellSignalStrengthMethod(Context, int, String, String, String, String)");
        return retField;
    }

    /**
     * Returns the type of CellularHanddownMapping.
     * @param context the context.
     * @param cellularHanddownType The status of cellular type.
     * @return the type of CellularHanddownMapping.
     */
    public static int getCellularHanddownMapping2(Context context, int cellularHanddownType) {
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "start - getCellularHanddownMapping(int)");
        // This maps a raw network type to a different code set from getCellularIFMapping2. 0 gives
        // 4; types 1, 2, 4, 7 and 11 give 3; types 3, 5, 6, 8, 9 and 10 give 2. Any other value is
        // compared with the platform constants read at run time.
        int cellularIFType = 3;
        switch (cellularHanddownType) {
        case 0:
            cellularIFType = 4;
            break;
        case 1:
        case 2:
        case 4:
        case 7:
        case 11:
            cellularIFType = 3;
            break;
        case 3:
        case 5:
        case 6:
        case 8:
        case 9:
        case 10:
            cellularIFType = 2;
            break;
        default:
            int lteNetworkType = getLteNetworkType(context);
            int eVDO_B_NetworkType = getEvdoBNetworkType(context);
            int eHRPDNetworkType = getEhrpdNetworkType(context);
            int hSPAPNetworkType = getHspapNetworkType(context);
            int lTE_CA_NetworkType = getLteCaNetworkType(context);
            int gSMNetworkType = getGsmNetworkType(context);
            int iWLANNetworkType = getIwlanNetworkType(context);
            int tD_SCDMANetworkType = getTdScdmaNetworkType(context);
            int nrNetworkType = getNrNetworkType();
            // LTE and LTE_CA give 1; EVDO_B, EHRPD, HSPAP, IWLAN and TD_SCDMA give 2; GSM keeps
            // the initial 3; NR gives 0; anything else gives -1. For example, on Android 10 type
            // 20 gives 0.
            if (cellularHanddownType == lteNetworkType || cellularHanddownType == lTE_CA_NetworkType) {
                cellularIFType = 1;
            } else if (cellularHanddownType == eVDO_B_NetworkType ||
                    cellularHanddownType == eHRPDNetworkType ||
                    cellularHanddownType == hSPAPNetworkType ||
                    cellularHanddownType == iWLANNetworkType ||
                    cellularHanddownType == tD_SCDMANetworkType) {
                cellularIFType = 2;
            } else if (cellularHanddownType != gSMNetworkType) {
                if (cellularHanddownType == nrNetworkType) {
                    cellularIFType = 0;
                } else {
                    cellularIFType = -1;
                }
            }
            break;
        }
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "end - getCellularHanddownMapping(int)");
        return cellularIFType;
    }


    /**
     * Returns the type of CellularIFMapping.
     * @param context the context.
     * @param cellularIFType The status of cellular type.
     * @return the type of CellularIFMapping.
     */
    public static int getCellularIFMapping2(Context context, int cellularIFType) {
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "start - getCellularIFMapping(int)");
        // Maps a raw network type to the technology code the readers use. 0 gives 4; 1, 2 and 11
        // give 3; 3, 8, 9 and 10 give 2; 4 to 7 give 1. Any other value is compared with the
        // platform constants.
        int cellularType = 3;
        switch (cellularIFType) {
        case 0:
            cellularType = 4;
            break;
        case 1:
        case 2:
        case 11:
            cellularType = 3;
            break;
        case 3:
        case 8:
        case 9:
        case 10:
            cellularType = 2;
            break;
        case 4:
        case 5:
        case 6:
        case 7:
            cellularType = 1;
            break;
        default:
            int lteNetworkType = getLteNetworkType(context);
            int eVDO_B_NetworkType = getEvdoBNetworkType(context);
            int eHRPDNetworkType = getEhrpdNetworkType(context);
            int hSPAPNetworkType = getHspapNetworkType(context);
            int lTE_CA_NetworkType = getLteCaNetworkType(context);
            int gSMNetworkType = getGsmNetworkType(context);
            int iWLANNetworkType = getIwlanNetworkType(context);
            int tD_SCDMANetworkType = getTdScdmaNetworkType(context);
            int nrNetworkType = getNrNetworkType();
            // LTE and LTE_CA give 0; HSPAP, IWLAN and TD_SCDMA give 2; EVDO_B and EHRPD give 1;
            // GSM 3; NR 5; anything else 4. For example, from Android 10 type 13 gives 0 and type
            // 20 gives 5, which selects the NR handling in reportCellData.
            if (cellularIFType == lteNetworkType || cellularIFType == lTE_CA_NetworkType) {
                cellularType = 0;
            } else if (cellularIFType == hSPAPNetworkType) {
                cellularType = 2;
            } else if (cellularIFType == eVDO_B_NetworkType || cellularIFType == eHRPDNetworkType) {
                cellularType = 1;
            } else if (cellularIFType == iWLANNetworkType || cellularIFType == tD_SCDMANetworkType) {
                cellularType = 2;
            } else if (cellularIFType == gSMNetworkType) {
                cellularType = 3;
            } else if (cellularIFType == nrNetworkType) {
                cellularType = 5;
            } else {
                cellularType = 4;
            }
            break;
        }
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "end - getCellularIFMapping(int)");
        return cellularType;
    }


    /**
     * Returns the type of network.
     * @param context the context.
     * @param cellularType The status of cellular type.
     * @param ssRsrp The ssRsrp.
     * @param ssRsrq The ssRsrq.
     * @param nrConnectionStatus The status of 5G is connect. Or disconnect.
     * @return the type of network.
     */
    public static int adjustNetworkType(Context context, int cellularType, int ssRsrp, int ssRsrq, int nrConnectionStatus) {
        // Code 4 depends on the operator. An operator not in OPERATOR_CODES returns 8 when NR
        // looks connected and 7 otherwise. A listed operator becomes 5 when NR looks connected and
        // stays 4 otherwise.
        if (cellularType == 4) {
            if (!isSpecialOperator(context)) {
                return isNrConnected2(ssRsrp, ssRsrq, nrConnectionStatus) ? 8 : 7;
            }
            if (isNrConnected2(ssRsrp, ssRsrq, nrConnectionStatus)) {
                cellularType = 5;
            }
        }
        else if (cellularType == 9 && !isSpecialOperator(context)) {
            cellularType = 10;
        }
        return cellularType;
    }

    /**
     * Returns the status of communication system.
     * @param context the context.
     * @param roaming The status of roaming.
     * @return the status of communication system.
     */
    public static int[] getCommSystem2(Context context, int roaming) {
        /*===== ログstart =====*/
        DebugLog.logInfo("UtilCommunication", "getCommSystem()");
        // Element 0 echoes roaming and element 1 holds the system code from
        // getCommSystemConnectivity, which replaces the -1 written just before it.
        int commSystem[] = new int[2];
        commSystem[0] = roaming;
        commSystem[1] = -1;
        commSystem[1] = getCommSystemConnectivity(context, roaming);
        /*===== ログend =====*/
        DebugLog.logInfo("UtilCommunication", "getCommSystem(): Roaming = " + commSystem[0] + ", CommSystem = " + commSystem[1]);
        return commSystem;
    }

    public static int getCommSystemConnectivity(Context context, int roaming) {
        int dataNetworkType;
        // The active network's capabilities decide the result. Transport 0 runs
        // getDataNetworkType2 through transNetworkType2 with roaming; for example, data type 13
        // with roaming 0 gives 4. Transport 1 gives 2, and anything else, or a missing manager,
        // network or capabilities, gives -1.
        ConnectivityManager connectionManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectionManager != null) {
            Network network = connectionManager.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities caps = connectionManager.getNetworkCapabilities(network);
                if (caps != null) {
                    if (caps.hasTransport(0)) {
                        dataNetworkType = transNetworkType2(getDataNetworkType2(context), roaming);
                    } else if (caps.hasTransport(1)) {
                        dataNetworkType = 2;
                    } else {
                        dataNetworkType = -1;
                    }
                } else {
                    dataNetworkType = -1;
                }
            } else {
                dataNetworkType = -1;
            }
        } else {
            dataNetworkType = -1;
        }
        DebugLog.logInfo("UtilCommunication", "getCommSystemConnectivityManager(): " + dataNetworkType);
        return dataNetworkType;
    }
}

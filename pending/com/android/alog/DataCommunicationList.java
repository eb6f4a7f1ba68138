/*
 * Collects the per-sample DataCommunication records of one data session and reduces them to one
 * summary record. Callers add samples with addCommunicationData, add the closing sample with
 * addEndCommunicationData, then call setResult before reading the getters. The first sample fixes
 * the start values, samples flagged as hand-down overwrite a hand-down snapshot, and the closing
 * sample supplies end values and neighbor-cell arrays. setResult averages the signal readings that
 * fall in range, picks the serving cell identifiers, and, when passed 0, may swap the end values
 * for the hand-down snapshot. Fields keep their constructor sentinels wherever no sample supplies
 * a value.
 */
package com.android.alog;

import java.util.ArrayList;
import java.util.List;

/**
 * Not thread-safe: the add methods and setResult all read and write the same fields with no
 * locking.
 */
class DataCommunicationList {
    private static final String TAG = "DataCommunicationList";
    /**
     * Each sample's mIndex equals its position here, because the add methods set the index to the
     * current size just before appending.
     */
    private final List<DataCommunication> mCommunicationList;
    private long mStartDatetime;
    private String mApn;
    private int mTac;
    private String mNetworkOperator;
    private int mRsrp;
    private int mRsrq;
    private float mSinr;
    private int mCellId;
    private int mSectorId;
    private int mPci;
    private int mStartNetworkType;
    private int mStartCellularType;
    private int mEndNetworkType;
    private int mEndCellularType;
    private int mEndNetworkTypeHanddown;
    private int mEndCellularTypeHanddown;
    private int mPhoneActivity;
    private int mDataActivity;
    private int mAntennaPict;
    private int mEndAntennaPict;
    /**
     * Stays 0 when no sample was flagged. A hand-down on the very first sample also records index
     * 0, so setResult treats it as no hand-down.
     */
    private int mHanddownIndex;
    private int mFreq;

    /**
     * Fixed at 3 slots and filled only by addEndCommunicationData. Until then they hold zeros.
     */
    private final int[] mNeighborRegistered;
    private final int[] mNeighborRSRP;
    private final int[] mNeighborRSRQ;
    private final int[] mNeighborPCI;

    private int mNnMCC ;
    private int mNrMNC ;
    private long mNCellID ;
    private int mNChNum ;
    private int mNPCI ;
    private int mNTAC ;
    private int mAsu ;
    private int mCsiRsrp       ;
    private int mCsiRsrq       ;
    private int mCsiSinr       ;
    private int mSStrength ;
    private int mAntennaLv ;
    private int mEndAntennaLvHanddown ;
    private int mSsRsrp        ;
    private int mSsRsrq        ;
    private int mSsSinr ;
    private int mDSBandwidth ;
    private int mEndDSBandwidthHanddown ;
    private int mUSBandwidth ;
    private int mEndUSBandwidthHanddown ;
    /**
     * Fixed at 6 slots, copied from the closing sample like the LTE neighbor arrays above.
     */
    private final int[] mNrNeighborRegistered;
    private final int[] mNrNeighborPCI;
    private final int[] mNrNeighborCsiRSRP;
    private final int[] mNrNeighborCsiRSRQ;
    private final int[] mNrNeighborSsRSRP;
    private final int[] mNrNeighborSsRSRQ;
    private int mStartCellularIcon;
    private int mEndCellularIcon;
    private int mEndCellularIconHandown;
    private int mStartBandNum;
    private int mEndBandNum;
    private int mEndBandNumHanddown;

    /**
     * Sentinels mark "not measured". Most are Integer.MAX_VALUE or -1, and setResult only replaces
     * an averaged field when at least one sample was in range.
     */
    DataCommunicationList() {
        mCommunicationList = new ArrayList<>();
        mRsrp = Integer.MAX_VALUE;
        mRsrq = Integer.MAX_VALUE;
        // Integer.MAX_VALUE is widened to float here, so an unmeasured SINR reads back as about
        // 2.147E9.
        mSinr = Integer.MAX_VALUE;
        mCellId = -1;
        mSectorId = -1;
        mPci = -1;
        mStartNetworkType = -1;
        mStartCellularType = -1;
        mEndNetworkType = -1;
        mEndCellularType = -1;
        mEndNetworkTypeHanddown = -1;
        mEndCellularTypeHanddown = -1;
        // Phone activity reads 9 until the closing sample replaces it.
        mPhoneActivity = 9;
        mHanddownIndex = 0;
        mFreq = -1;
        mNeighborRegistered = new int[3];
        mNeighborRSRP = new int[3];
        mNeighborRSRQ = new int[3];
        mNeighborPCI = new int[3];

        mNnMCC = Integer.MAX_VALUE ;
        mNrMNC = Integer.MAX_VALUE ;
        mNCellID = Long.MAX_VALUE ;
        mNChNum = Integer.MAX_VALUE ;
        mNPCI = Integer.MAX_VALUE ;
        mNTAC = Integer.MAX_VALUE ;
        mAsu  = Integer.MAX_VALUE ;
        mCsiRsrp       = Integer.MAX_VALUE;
        mCsiRsrq       = Integer.MAX_VALUE;
        mCsiSinr       = Integer.MAX_VALUE;
        mSStrength = Integer.MAX_VALUE ;
        mAntennaLv = Integer.MAX_VALUE ;
        mEndAntennaLvHanddown = Integer.MAX_VALUE;
        mSsRsrp        = Integer.MAX_VALUE;
        mSsRsrq        = Integer.MAX_VALUE;
        mSsSinr       = Integer.MAX_VALUE;
        mDSBandwidth = Integer.MAX_VALUE ;
        mEndDSBandwidthHanddown = Integer.MAX_VALUE ;
        mUSBandwidth = Integer.MAX_VALUE ;
        mEndUSBandwidthHanddown = Integer.MAX_VALUE;
        mNrNeighborRegistered = new int[6];
        mNrNeighborPCI = new int[6];
        mNrNeighborCsiRSRP = new int[6];
        mNrNeighborCsiRSRQ = new int[6];
        mNrNeighborSsRSRP = new int[6];
        mNrNeighborSsRSRQ = new int[6];
        mStartCellularIcon = Integer.MAX_VALUE ;
        mEndCellularIcon = Integer.MAX_VALUE ;
        mEndCellularIconHandown = Integer.MAX_VALUE ;
        mStartBandNum = Integer.MAX_VALUE ;
        mEndBandNum = Integer.MAX_VALUE ;
        mEndBandNumHanddown = Integer.MAX_VALUE ;
    }

    /**
     * Appends an ordinary sample. The start values come only from the first one added, and
     * hand-down values come from the latest flagged one.
     */
    void addCommunicationData(DataCommunication communicationData) {
        communicationData.mIndex = mCommunicationList.size();
        mCommunicationList.add(communicationData);
        // A zero index means the list was empty before this call, so this is the session's first
        // sample.
        if (communicationData.mIndex == 0) {
            mStartDatetime = communicationData.mDatetime;
            mApn = communicationData.mApn;
            mTac = communicationData.mTac;
            mNetworkOperator = communicationData.mNetworkOperator;
            mStartNetworkType = communicationData.mNetworkType;
            mStartCellularType = communicationData.mCellularType;
            mDataActivity = communicationData.mDataActivity;
            mAntennaPict = communicationData.mAntennaPict;
            mFreq = communicationData.mFreq;

            // mDataNrCellInfo is dereferenced without a check, so every added sample must carry a
            // non-null NR info object.
            mNnMCC = communicationData.mDataNrCellInfo.getMCC() ;
            mNrMNC = communicationData.mDataNrCellInfo.getMNC() ;
            mNCellID = communicationData.mDataNrCellInfo.getCellID() ;
            mNChNum = communicationData.mDataNrCellInfo.getChNum() ;
            mNPCI = communicationData.mDataNrCellInfo.getPCI() ;
            mNTAC = communicationData.mDataNrCellInfo.getTAC() ;
            mAntennaLv = communicationData.mDataNrCellInfo.getAntennaLv() ;
            mDSBandwidth = communicationData.mDataNrCellInfo.getDSBandwidth() ;
            mUSBandwidth = communicationData.mDataNrCellInfo.getUSBandwidth() ;
            mStartCellularIcon = communicationData.mCellularIcon;
            mStartBandNum = communicationData.mBandNum;
        }
        // Each later flagged sample overwrites this snapshot, so only the last hand-down before
        // setResult counts.
        if (communicationData.mHandDown) {
            mHanddownIndex = communicationData.mIndex;
            mEndNetworkTypeHanddown = communicationData.mNetworkType;
            mEndCellularTypeHanddown = communicationData.mCellularType;
            mEndAntennaLvHanddown = communicationData.mDataNrCellInfo.getAntennaLv() ;
            mEndDSBandwidthHanddown = communicationData.mDataNrCellInfo.getDSBandwidth() ;
            mEndUSBandwidthHanddown = communicationData.mDataNrCellInfo.getUSBandwidth() ;
            mEndCellularIconHandown = communicationData.mCellularIcon;
            mEndBandNumHanddown = communicationData.mBandNum;
        }
    }

    /**
     * Appends the closing sample and records the end state. It must be called after the ordinary
     * samples, because it overwrites values they set.
     */
    void addEndCommunicationData(DataCommunication communicationData) {
        communicationData.mIndex = mCommunicationList.size();
        mCommunicationList.add(communicationData);

        mEndNetworkType = communicationData.mNetworkType;
        mEndCellularType = communicationData.mCellularType;
        mPhoneActivity = communicationData.mPhoneActivity;
        mEndAntennaPict = communicationData.mAntennaPict;
        // These overwrite the start-sample values stored by addCommunicationData, so the getters
        // report end values unless setResult later substitutes the hand-down snapshot.
        mAntennaLv = communicationData.mDataNrCellInfo.getAntennaLv() ;
        mDSBandwidth = communicationData.mDataNrCellInfo.getDSBandwidth() ;
        mUSBandwidth = communicationData.mDataNrCellInfo.getUSBandwidth() ;
        // Copies element by element into this object's own arrays. The sample's arrays must hold
        // at least 3 LTE and 6 NR entries, or an ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < 3; i++) {
            mNeighborRegistered[i] = communicationData.mNCellRegistered[i];
            mNeighborRSRP[i] = communicationData.mNCellRsrp[i];
            mNeighborRSRQ[i] = communicationData.mNCellRsrq[i];
            mNeighborPCI[i] = communicationData.mNCellPci[i];
        }
        for (int i = 0; i < 6; i++) {
            mNrNeighborRegistered[i] = communicationData.mNrNeighborRegistered[i];
            mNrNeighborPCI[i] = communicationData.mNrNeighborPCI[i];
            mNrNeighborCsiRSRP[i] = communicationData.mNrNeighborCsiRSRP[i];
            mNrNeighborCsiRSRQ[i] = communicationData.mNrNeighborCsiRSRQ[i];
            mNrNeighborSsRSRP[i] = communicationData.mNrNeighborSsRSRP[i];
            mNrNeighborSsRSRQ[i] = communicationData.mNrNeighborSsRSRQ[i];
        }
        mEndCellularIcon = communicationData.mCellularIcon;
        mEndBandNum = communicationData.mBandNum;
    }

    /**
     * With handdown 0 and a recorded hand-down, the end values become the hand-down snapshot. With
     * handdown 0 and no hand-down, the antenna pict becomes the end value. Any other handdown
     * value leaves the end values as the closing sample set them. Signal averages and the serving
     * cell are computed either way.
     */
    void setResult(int handdown) {
        try {
            // With fewer than two samples every result field keeps its sentinel, matching the
            // isCollectLocationData check.
            if (mCommunicationList == null || mCommunicationList.size() < 2) {
                return;
            }
            if (handdown == 0) {
                if (mHanddownIndex > 0) {
                    mEndNetworkType = mEndNetworkTypeHanddown;
                    mEndCellularType = mEndCellularTypeHanddown;
                    mAntennaLv = mEndAntennaLvHanddown;
                    mUSBandwidth = mEndUSBandwidthHanddown;
                    mDSBandwidth = mEndDSBandwidthHanddown;
                    mEndCellularIcon = mEndCellularIconHandown;
                    mEndBandNum = mEndBandNumHanddown;

                } else {
                    DebugLog.debugLog(TAG, "DL成功、ハンドダウン未発生。通信終了時のアンテナピクト出力");
                    // Without this, mAntennaPict would still hold the first sample's value.
                    mAntennaPict = mEndAntennaPict;
                }
            }
            int nDataSize = mCommunicationList.size();
            float sumRsrp, sumRsrq, sumSinr;
            float sumAsu, sumCsiRsrp, sumCsiRsrq, sumCsiSinr, sumSStrength;
            float sumSsRsrp, sumSsRsrq, sumSsSinr;
            int countRsrp, countRsrq, countSinr;
            int countAsu, countCsiRsrp, countCsiRsrq, countCsiSinr, countSStrength;
            int countSsRsrp, countSsRsrq, countSsSinr;
            sumRsrp = sumRsrq = sumSinr = 0;
            sumAsu = sumCsiRsrp = sumCsiRsrq = sumCsiSinr = sumSStrength = 0;
            sumSsRsrp = sumSsRsrq = sumSsSinr = 0;
            countRsrp = countRsrq = countSinr = 0;
            countAsu = countCsiRsrp = countCsiRsrq = countCsiSinr = countSStrength = 0;
            countSsRsrp = countSsRsrq = countSsSinr = 0;
            int enbId;
            enbId = -1;
            DataCommunication data;
            // Walks from the newest sample back to the oldest. The order matters for the cell
            // selection below, which keeps the latest qualifying sample.
            for (int i = nDataSize - 1; i >= 0; i--) {
                data = mCommunicationList.get(i);
                // Both bounds are exclusive, so -141 and -49 are rejected while -140 and -50 are
                // counted. Averages use only samples that pass, and the count never includes
                // rejected ones.
                if (data.mRsrp > -141 && data.mRsrp < -49) {
                    sumRsrp += data.mRsrp;
                    countRsrp += 1;
                }
                if (data.mRsrq > -33 && data.mRsrq < 1) {
                    sumRsrq += data.mRsrq;
                    countRsrq += 1;
                }
                if (data.mSinr > -100 && data.mSinr < 100) {
                    sumSinr += data.mSinr;
                    countSinr += 1;
                }
                // NR=======================================
                if (0 <= data.mDataNrCellInfo.getAsu() && data.mDataNrCellInfo.getAsu() <= 97) {
                    sumAsu += data.mDataNrCellInfo.getAsu();
                    countAsu += 1;
                }
                // The NR checks use inclusive bounds, so -140 and -44 are both counted.
                if (-140 <= data.mDataNrCellInfo.getCsiRsrp() && data.mDataNrCellInfo.getCsiRsrp() <= -44) {
                    sumCsiRsrp += data.mDataNrCellInfo.getCsiRsrp();
                    countCsiRsrp += 1;
                }
                if (-20 <= data.mDataNrCellInfo.getCsiRsrq() && data.mDataNrCellInfo.getCsiRsrq() <= -3) {
                    sumCsiRsrq += data.mDataNrCellInfo.getCsiRsrq();
                    countCsiRsrq += 1;
                }
                if (-23 <= data.mDataNrCellInfo.getCsiSinr() && data.mDataNrCellInfo.getCsiSinr() <= 23) {
                    sumCsiSinr += data.mDataNrCellInfo.getCsiSinr();
                    countCsiSinr += 1;
                }
                if (-140 <= data.mDataNrCellInfo.getSStrength() && data.mDataNrCellInfo.getSStrength() <= -44) {
                    sumSStrength += data.mDataNrCellInfo.getSStrength();
                    countSStrength += 1;
                }
                if (-140 <= data.mDataNrCellInfo.getSsRsrp() && data.mDataNrCellInfo.getSsRsrp() <= -44) {
                    sumSsRsrp += data.mDataNrCellInfo.getSsRsrp();
                    countSsRsrp += 1;
                }
                if (-20 <= data.mDataNrCellInfo.getSsRsrq() && data.mDataNrCellInfo.getSsRsrq() <= -3) {
                    sumSsRsrq += data.mDataNrCellInfo.getSsRsrq();
                    countSsRsrq += 1;
                }
                // SS SINR accepts up to 40, while CSI SINR above stops at 23.
                if (-23 <= data.mDataNrCellInfo.getSsSinr() && data.mDataNrCellInfo.getSsSinr() <= 40) {
                    sumSsSinr += data.mDataNrCellInfo.getSsSinr();
                    countSsSinr += 1;
                }
                //==========================================
                if (mCellId <= 0
                        && mSectorId <= 0
                        && mPci <= 0) {
                    // With a hand-down, only samples before the hand-down index are considered, so
                    // the reported cell is the one served before stepping down.
                    if (mHanddownIndex > 0) {
                        if (i < mHanddownIndex) {
                            // enbId is fixed by the first sample met going backwards, which is the
                            // latest pre-hand-down sample with a positive cellular type.
                            if (enbId < 0
                                    && data.mCellularType > 0) {
                                enbId = data.mCellularType;
                            }
                            // Once any identifier is set positive, the enclosing check fails, so
                            // later (older) samples cannot replace the choice. If all matching
                            // samples have non-positive identifiers, the fields stay at -1 or are
                            // overwritten with those values.
                            if (enbId == data.mCellularType
                                    && (data.mCellId > 0 || data.mSectorId > 0 || data.mPci > 0)) {
                                mCellId = data.mCellId;
                                mSectorId = data.mSectorId;
                                mPci = data.mPci;
                            }
                        }
                    } else if (i == nDataSize - 1) {
                        // Without a hand-down, only the newest sample is used, since that index is
                        // met only on the first iteration. Its identifiers are copied even when
                        // they are 0 or -1.
                        mCellId = data.mCellId;
                        mSectorId = data.mSectorId;
                        mPci = data.mPci;
                    }
                }
            }
            DebugLog.debugLog(TAG, "setResult() mCellId    = " + mCellId);
            DebugLog.debugLog(TAG, "setResult() mSectorId  = " + mSectorId);
            DebugLog.debugLog(TAG, "setResult() mPci       = " + mPci);
            if (countRsrp > 0) {
                // Math.round on a float rounds halves toward positive infinity. For example,
                // samples -100 and -101 average -100.5 and store -100.
                mRsrp = Math.round(sumRsrp / countRsrp);
                DebugLog.debugLog(TAG, "setResult() mRsrp      = " + mRsrp);
            }
            if (countRsrq > 0) {
                mRsrq = Math.round(sumRsrq / countRsrq);
                DebugLog.debugLog(TAG, "setResult() mRsrq      = " + mRsrq);
            }
            if (countSinr > 0) {
                // Example: three SINR samples summing to 25 give 8.333…, times 10 is 83.33,
                // rounded to 83, divided by 10 gives 8.3.
                mSinr = Math.round(sumSinr / countSinr * 10.0f) / 10.0f; //小数点第１位まで出力
                DebugLog.debugLog(TAG, "setResult() mSinr      = " + mSinr);
            }
            //nr===================================
            if (countAsu > 0) {
                mAsu = Math.round(sumAsu / countAsu);
                DebugLog.debugLog(TAG, "setResult() mAsu = " + mAsu);
            }
            if (countCsiRsrp > 0) {
                mCsiRsrp = Math.round(sumCsiRsrp / countCsiRsrp);
                DebugLog.debugLog(TAG, "setResult() mCsiRsrp = " + mCsiRsrp);
            }
            if (countCsiRsrq > 0) {
                mCsiRsrq = Math.round(sumCsiRsrq / countCsiRsrq);
                DebugLog.debugLog(TAG, "setResult() mCsiRsrq = " + mCsiRsrq);
            }
            if (countCsiSinr > 0) {
                mCsiSinr = Math.round(sumCsiSinr / countCsiSinr);
                DebugLog.debugLog(TAG, "setResult() mCsiSinr = " + mCsiSinr);
            }
            if (countSStrength > 0) {
                mSStrength = Math.round(sumSStrength / countSStrength);
                DebugLog.debugLog(TAG, "setResult() mSStrength = " + mSStrength);
            }
            if (countSsRsrp > 0) {
                mSsRsrp = Math.round(sumSsRsrp / countSsRsrp);
                DebugLog.debugLog(TAG, "setResult() mSsRsrp = " + mSsRsrp);
            }
            if (countSsRsrq > 0) {
                mSsRsrq = Math.round(sumSsRsrq / countSsRsrq);
                DebugLog.debugLog(TAG, "setResult() mSsRsrq = " + mSsRsrq);
            }
            if (countSsSinr > 0) {
                mSsSinr = Math.round(sumSsSinr / countSsSinr);
                DebugLog.debugLog(TAG, "setResult() mSsSinr = " + mSsSinr);
            }
        } catch (Exception error) {
            // Any exception is logged and swallowed. Fields assigned before the failure keep their
            // new values and the rest keep their previous ones.
            DebugLog.exceptionInformation(TAG, error);
        }
    }

    /**
     * Formats the first sample's timestamp. If no sample was added, the raw value is 0.
     */
    String getStartDatetime() {
        return UtilSystem.getDateTime(mStartDatetime);
    }

    String getApn() {
        return mApn;
    }

    /**
     * Values of six or more characters are cut to the first five, so "123456" becomes "12345".
     * Null and shorter strings are returned unchanged.
     */
    String getNetworkOperator() {
        if (mNetworkOperator == null || mNetworkOperator.length() < 6) {
            return mNetworkOperator;
        } else {
            return mNetworkOperator.substring(0, 5);
        }
    }

    public int getRsrp() {
        return mRsrp;
    }

    public int getRsrq() {
        return mRsrq;
    }

    public float getSinr() {
        return mSinr;
    }

    int getCellId() {
        return mCellId;
    }

    int getSectorId() {
        return mSectorId;
    }

    public int getPci() {
        return mPci;
    }

    int getTac() {
        return mTac;
    }

    int getAntennaPict() {
        return mAntennaPict;
    }

    int getDataActivity() {
        return mDataActivity;
    }

    int getFreq() {
        return mFreq;
    }

    int getStartNetworkType() {
        return mStartNetworkType;
    }

    int getStartCellularType() {
        return mStartCellularType;
    }

    int getEndNetworkType() {
        return mEndNetworkType;
    }

    int getEndCellularType() {
        return mEndCellularType;
    }

    int getPhoneActivity() {
        return mPhoneActivity;
    }

    /**
     * Uses the same two-sample minimum that setResult needs before it computes anything.
     */
    boolean isCollectLocationData() {
        if (mCommunicationList == null || mCommunicationList.size() < 2) {
            DebugLog.infoLog(TAG, "DataCommunicationList Collect Faile");
            return false;
        }
        return true;
    }

    /**
     * The neighbor getters return the internal arrays themselves, so a caller that writes to them
     * changes this object's state.
     */
    int[] getNeighborRegistered() {
        return mNeighborRegistered;
    }

    int[] getNeighborRSRP() {
        return mNeighborRSRP;
    }

    int[] getNeighborRSRQ() {
        return mNeighborRSRQ;
    }

    int[] getNeighborPCI() {
        return mNeighborPCI;
    }

    //nr conf
    int getNnMCC() {
        return mNnMCC;
    }

    int getNrMNC() {
        return mNrMNC;
    }

    long getNCellID() {
        return mNCellID;
    }

    int getNChNum() {
        return mNChNum;
    }

    int getNPCI() {
        return mNPCI;
    }

    int getNTAC() {
        return mNTAC;
    }

    int getAsu() {
        return mAsu;
    }

    int getCsiRsrp() {
        return mCsiRsrp;
    }

    int getCsiRsrq() {
        return mCsiRsrq;
    }

    int getCsiSinr() {
        return mCsiSinr;
    }

    int getSStrength() { return mSStrength; }

    /**
     * Holds the first sample's level, then the closing sample's, then possibly the hand-down value
     * after setResult(0).
     */
    int getAntennaLv() {
        return mAntennaLv ;
    }
    int getSsRsrp() {
        return mSsRsrp;
    }
    int getSsRsrq() {
        return mSsRsrq;
    }
    int getSsSinr() { return mSsSinr; }

    /**
     * Bandwidths follow the same start, end, then hand-down sequence as the antenna level.
     */
    int getDSBandwidth() {
        return mDSBandwidth ;
    }

    int getUSBandwidth() {
        return mUSBandwidth ;
    }

    int[] getNrNeighborRegistered() {return mNrNeighborRegistered;}

    int[] getNrNeighborPCI() {return mNrNeighborPCI;}

    int[] getNrNeighborCsiRSRP() {return mNrNeighborCsiRSRP;}

    int[] getNrNeighborCsiRSRQ() {return mNrNeighborCsiRSRQ;}

    int[] getNrNeighborSsRSRP() {return mNrNeighborSsRSRP;}

    int[] getNrNeighborSsRSRQ() {return mNrNeighborSsRSRQ;}

    /**
     * Taken from the first sample and never changed by setResult.
     */
    public int getStartCellularIcon() {
        return mStartCellularIcon;
    }
 
    /**
     * Set from the closing sample, or replaced by the hand-down icon when setResult(0) ran after a
     * hand-down.
     */
    public int getEndCellularIcon() {
        return mEndCellularIcon;
    }

    public int getStartBandNum() {
        return mStartBandNum;
    }

    /**
     * The band number follows the same end-or-hand-down rule as the end cellular icon.
     */
    public int getEndBandNum() {
        return mEndBandNum;
    }
}

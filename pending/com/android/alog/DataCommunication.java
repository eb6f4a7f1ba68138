package com.android.alog;

//Class for communication information
class DataCommunication {
    //Date and time when communication information was acquired
    long mDatetime;
    //APN
    String mApn;
    //Reference signal received power
    int mRsrp;
    //Reference signal receive quality
    int mRsrq;
    //Signal-Noise ratio
    int mSinr;
    //Cell ID
    int mCellId;
    //Sector ID
    int mSectorId;
    //Physical Cell ID
    int mPci;
    //Tracking Area Code
    int mTac;
    //Single-Bar antenna picto value
    int mAntennaPict;
    //Communication direction
    int mDataActivity;
    //Communication type
    int mNetworkType;
    //Cellular type
    int mCellularType;
    //Terminal status
    int mPhoneActivity;
    //Number of base station information entries acquired
    static final int NEIGHBOR_CELL_MAX = 3;
    //Adjacent base station registration status
    int[] mNCellRegistered = new int[NEIGHBOR_CELL_MAX];
    //Physical Cell ID of neighboring base stations
    int[] mNCellPci = new int[NEIGHBOR_CELL_MAX];
    //Reference signal received power of neighboring base stations
    int[] mNCellRsrp = new int[NEIGHBOR_CELL_MAX];
    //Reference signal received quality of neighboring base stations
    int[] mNCellRsrq = new int[NEIGHBOR_CELL_MAX];
    //Number of adjacent base station information entries acquired
    static final int NR_NEIGHBOR_CELL_MAX = 6;
    //NR Adjacent base station registration status
    int[] mNrNeighborRegistered = new int[NR_NEIGHBOR_CELL_MAX];
    //NR Physical Cell ID of neighboring base stations
    int[] mNrNeighborPCI = new int[NR_NEIGHBOR_CELL_MAX];
    //NR Reference signal received power of neighboring base stations
    int[] mNrNeighborCsiRSRP = new int[NR_NEIGHBOR_CELL_MAX];
    //NR Reference signal received quality of neighboring base stations
    int[] mNrNeighborCsiRSRQ = new int[NR_NEIGHBOR_CELL_MAX];
    //NR Reference signal received power of neighboring base stations
    int[] mNrNeighborSsRSRP = new int[NR_NEIGHBOR_CELL_MAX];
    //NR Reference signal received quality of neighboring base stations
    int[] mNrNeighborSsRSRQ = new int[NR_NEIGHBOR_CELL_MAX];
    //Network operator code and country code
    String mNetworkOperator;
    //Frequency Band Information
    int mBandNum;
    //Handover information
    boolean mHandDown;
    //Clusters and Layer 3 balloon icons
    int mCellularIcon;
    //Frequency Band Information
    int mFreq;
    // List of NR cell information
    DataNrCellInfo mDataNrCellInfo;

    //Index
    int mIndex;

    //Constructor
    DataCommunication() {
        // Created here so mDataNrCellInfo is non-null until setNrRadioData replaces it.
        mDataNrCellInfo = new DataNrCellInfo();
    }

    //Save communication information - Start
    //@param  datetime Date and time when communication information was acquired
    //@param  apn APN
    //@param  networkOperator Operator code and country code
    //@param  tac Tracking Area Code
    //@param  antennaPict Single-Bar antenna picto value
    //@param  dataActivity Information on data communication
    //@param  networkType Communication type
    //@param  cellularType Cellular type
    //@param  phoneActivity Terminal status
    void setStartCommunicationData(long datetime, String apn, String networkOperator, int tac,
                                   int antennaPict, int dataActivity, int networkType,
                                   int cellularType, int phoneActivity) {
        // Sets only the values known at the start. Radio values come later from setRadioData,
        // setOutOfServiceRadioData or setEndCommunicationData.
        mDatetime = datetime;
        mApn = apn;
        mNetworkOperator = networkOperator;
        mTac = tac;
        mAntennaPict = antennaPict;
        mDataActivity = dataActivity;
        mNetworkType = networkType;
        mCellularType = cellularType;
        mPhoneActivity = phoneActivity;
    }

    //Save communication information - Radio system
    //@param  rsrp Reference signal received power
    //@param  rsrq Reference signal receive quality
    //@param  sinr Signal-Noise ratio
    //@param  cellId Cell ID
    //@param  sectorId Sector ID
    //@param  pci Physical Cell ID
    //@param  freq Frequency Band Information
    void setRadioData(int rsrp, int rsrq, int sinr, int cellId, int sectorId, int pci, int freq) {
        // Leaves mTac and mBandNum untouched; setOutOfServiceRadioData is the variant that also
        // overwrites the tracking area code.
        mRsrp = rsrp;
        mRsrq = rsrq;
        mSinr = sinr;
        mCellId = cellId;
        mSectorId = sectorId;
        mPci = pci;
        mFreq = freq;
    }

    //Save communication information - Radio system If out of service
    //@param  rsrp Reference signal received power
    //@param  rsrq Reference signal receive quality
    //@param  sinr Signal-Noise ratio
    //@param  cellId Cell ID
    //@param  sectorId Sector ID
    //@param  pci Physical Cell ID
    //@param  freq Frequency Band Information
    //@param  tac Tracking Area Code
    void setOutOfServiceRadioData(int rsrp, int rsrq, int sinr, int cellId, int sectorId, int pci, int freq, int tac) {
        mRsrp = rsrp;
        mRsrq = rsrq;
        mSinr = sinr;
        mCellId = cellId;
        mSectorId = sectorId;
        mPci = pci;
        mFreq = freq;
        // This is the only difference from setRadioData: the tracking area code is overwritten as
        // well.
        mTac = tac;
    }

    //Save communication information - Frequency Band Information
    //@param  bandNum Band Information
    void setBandData(int bandNum) {
        // mBandNum is also overwritten by setEndCommunicationData when a serving cell is given, so
        // whichever call runs last wins.
        mBandNum = bandNum;
    }

    //Save communication information - Clusters and Layer 3 balloon icons
    //@param  cellular Clusters and Layer 3 balloon icons
    void setCellularIcon(int cellular) {
        mCellularIcon = cellular;
    }

    //Save communication information - End
    //@param  servingCell Serving base station information
    //@param  neighborCell List of neighboring base station information
    //@param  nrNeighborCellList List of NR neighboring base station information
    void setEndCommunicationData(DataServingCell servingCell, DataNeighborCell neighborCell, DataNrNeighborCellList nrNeighborCellList) {
        // A null serving cell keeps the radio values set earlier, unlike the neighbor arrays,
        // which are reset below.
        if (servingCell != null) {
            mRsrp = servingCell.rsrp;
            mRsrq = servingCell.rsrq;
            mSinr = servingCell.sinr;
            mCellId = servingCell.cellId;
            mSectorId = servingCell.sectorId;
            mPci = servingCell.pci;
            mFreq = servingCell.freq;
            mBandNum = servingCell.bandNum;
        }
        if (neighborCell != null) {
            // Exactly NEIGHBOR_CELL_MAX (3) slots are read, so the neighborCell getters must
            // accept indices 0 to 2.
            for (int n = 0; n < NEIGHBOR_CELL_MAX; n++) {
                mNCellRegistered[n] = neighborCell.getRegisterd(n);
                mNCellPci[n] = neighborCell.getPci(n);
                mNCellRsrp[n] = neighborCell.getRsrp(n);
                mNCellRsrq[n] = neighborCell.getRsrq(n);
            }
        } else {
            // With no neighbor list, every slot is set to Integer.MAX_VALUE rather than left at 0
            // or at earlier values.
            for (int n = 0; n < NEIGHBOR_CELL_MAX; n++) {
                mNCellRegistered[n] = Integer.MAX_VALUE;
                mNCellPci[n] = Integer.MAX_VALUE;
                mNCellRsrp[n] = Integer.MAX_VALUE;
                mNCellRsrq[n] = Integer.MAX_VALUE;
            }
        }
        if (nrNeighborCellList != null) {
            // Reads indices 0 to 5 (NR_NEIGHBOR_CELL_MAX is 6) however many cells the list holds,
            // so its getters must accept every index.
            for (int n = 0; n < NR_NEIGHBOR_CELL_MAX; n++) {
                mNrNeighborRegistered[n] = nrNeighborCellList.getRegistered(n);
                mNrNeighborPCI[n] = nrNeighborCellList.getPci(n);
                mNrNeighborCsiRSRP[n] = nrNeighborCellList.getCsiRsrp(n);
                mNrNeighborCsiRSRQ[n] = nrNeighborCellList.getCsiRsrq(n);
                mNrNeighborSsRSRP[n] = nrNeighborCellList.getSsRsrp(n);
                mNrNeighborSsRSRQ[n] = nrNeighborCellList.getSsRsrq(n);
            }
        } else {
            // With no NR list, all six slots of every NR array get Integer.MAX_VALUE.
            for (int n = 0; n < NR_NEIGHBOR_CELL_MAX; n++) {
                mNrNeighborRegistered[n] = Integer.MAX_VALUE;
                mNrNeighborPCI[n] = Integer.MAX_VALUE;
                mNrNeighborCsiRSRP[n] = Integer.MAX_VALUE;
                mNrNeighborCsiRSRQ[n] = Integer.MAX_VALUE;
                mNrNeighborSsRSRP[n] = Integer.MAX_VALUE;
                mNrNeighborSsRSRQ[n] = Integer.MAX_VALUE;
            }
        }
    }

    //Save communication information
    //@param  datetime Date and time when communication information was acquired
    //@param  antennaPict Single-Bar antenna picto value
    //@param  networkType Communication type
    //@param  cellularType Cellular type
    //@param  phoneActivity Terminal status
    //@param  handDown Handover information
    //@param  cellularIcon Clusters and Layer 3 balloon icons
    void setCommunicationData(long datetime, int antennaPict, int networkType,
                              int cellularType, int phoneActivity, boolean handDown, int cellularIcon) {
        // Only the fields passed here change. APN, operator, TAC and data activity keep whatever
        // setStartCommunicationData or earlier calls stored. mHandDown is what
        // DataCollection.addCommunicationData checks for a handover.
        mDatetime = datetime;
        mAntennaPict = antennaPict;
        mNetworkType = networkType;
        mCellularType = cellularType;
        mPhoneActivity = phoneActivity;
        mHandDown = handDown;
        mCellularIcon = cellularIcon;
    }

    //Save NR cell information
    //@param  nrCellInfo NR cell information
    void setNrRadioData(DataNrCellInfo nrCellInfo) {
        // Stores the given reference in place of the one made in the constructor, so a null
        // argument leaves the field null.
        mDataNrCellInfo = nrCellInfo;
    }
}

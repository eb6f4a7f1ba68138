/*
 * Holds one set of cell signal readings (ber, rssi, rsrp, rsrq, snr, ta, cqi) as public ints plus
 * a double timestamp. The accessors only read or write these fields with no checks, so a field
 * never set stays at Java's default of 0.
 */
package com.android.alog;

public class CellSignal {
	public int ber;
	public int rssi;
	public int rsrp;
	public int rsrq;
	public int snr;

	public int ta;
	public int cqi;
	
	public double timestamp;
	
	public int getSnr() {
		return this.snr;
	}
	
	public void setTa(int ta) {
		this.ta = ta;
	}
	
	public void setCqi(int cqi) {
		this.cqi = cqi;
	}

	public void setSnr(int snr) {
		this.snr = snr;
	}
	
	public int getRsrp() {
		return this.rsrp;
	}
	
	public void setRsrp(int rsrp) {
		this.rsrp = rsrp;
	}
	
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	
	public int getRssi() {
		return this.rssi;
	}

	public double getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(double timestamp) {
		this.timestamp = timestamp;
	}

	public int getRsrq() {
		return this.rsrq;
	}

	public void setRsrq(int rsrq) {
		this.rsrq = rsrq;
	}

	public int getBer() {
		return ber;
	}

	public void setBer(int ber) {
		this.ber = ber;
	}
}

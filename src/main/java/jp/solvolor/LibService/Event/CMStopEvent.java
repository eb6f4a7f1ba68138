/*
 * Published by CMTrackingController.stop with the same data object that the matching CMStartEvent
 * carried.
 */
package jp.solvolor.LibService.Event;

import jp.solvolor.LibService.CMTrackingData;

/** A commercial ended. */
public class CMStopEvent {
	public final CMTrackingData cmTrackingData;

	public CMStopEvent(CMTrackingData cmTrackingData) {
		this.cmTrackingData = cmTrackingData;
	}
}

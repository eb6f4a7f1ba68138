package jp.solvolor.LibService.Event;

import jp.solvolor.LibService.CMTrackingData;

/** A commercial began in the stream. */
public class CMStartEvent {
	public final CMTrackingData cmTrackingData;

	public CMStartEvent(CMTrackingData cmTrackingData) {
		this.cmTrackingData = cmTrackingData;
	}
}

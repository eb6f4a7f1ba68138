/*
 * Receives the broadcast delivered through the geofence pending intent, turns it into a
 * GeofencingEvent and forwards usable events to the dispatcher under the geofence-triggered topic,
 * with the receiver as sender.
 */
package com.galrator.sdk.locationsdk.region;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.GeofencingEvent;
import com.galrator.sdk.locationsdk.dispatcher.Dispatcher;
import com.galrator.sdk.locationsdk.utils.Logger;

public class BlackOutRegionReceiver extends BroadcastReceiver {
  private static final String TAG = "GT" + BlackOutRegionReceiver.class.getSimpleName();

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.logDebug(TAG, "..kicked in");
    GeofencingEvent event = GeofencingEvent.fromIntent(intent);
    // An event is forwarded only when it parsed and lists triggering geofences; otherwise the
    // logged value is its error code, or null when the intent held no event.
    if (event != null && event.getTriggeringGeofences() != null) {
      Logger.logDebug(TAG, "Blackout region triggered");
      Dispatcher.instance().post(this, "com.gt.sdk.topic.geofenceTriggered", event);
    } else {
      Logger.logError(TAG, "!Error" + (event != null ? event.getErrorCode() : "null"));
    }
  }
}

/*
 * Handles a geofence intent on the IntentService worker thread: the intent is parsed into a
 * GeofencingEvent and, if parsing yields an event, it is posted on the dispatcher under the same
 * geofence-triggered topic the broadcast receiver uses. It does not check for triggering
 * geofences, so an event carrying an error code is forwarded as well.
 */
package com.galrator.sdk.locationsdk.region;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.google.android.gms.location.GeofencingEvent;
import com.galrator.sdk.locationsdk.Utilities;
import com.galrator.sdk.locationsdk.dispatcher.Dispatcher;
import com.galrator.sdk.locationsdk.utils.Logger;

/**
 * Geofence transition will be handle in this class.
 */

public class BlackoutRegionIntentService extends IntentService {
  private static final String TAG = "GT" + BlackoutRegionIntentService.class.getSimpleName();
  public BlackoutRegionIntentService() {
    // The tag becomes the name of the service's worker thread.
    super(TAG);
  }

  @Override
  protected void onHandleIntent(@Nullable Intent intent) {
    Logger.logDebug(TAG, "..kicked in");
    GeofencingEvent event = GeofencingEvent.fromIntent(intent);
    if (Utilities.isNotNull(event)) {
      Logger.logDebug(TAG, "Geofence triggered");
      Dispatcher.instance().post(this, "com.gt.sdk.topic.geofenceTriggered", event);
    } else {
      Logger.logError(TAG, "!Error" + (Utilities.isNotNull(event) ? event.getErrorCode() : "null"));
    }
  }
}

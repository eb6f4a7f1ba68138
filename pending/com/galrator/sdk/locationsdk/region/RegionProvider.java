/*
 * Wraps the Play services geofencing client to keep a single blackout geofence registered. Setting
 * a region first removes any geofence added earlier through the shared pending intent and only
 * then adds the new one, returning one task for the whole chain; each geofence id records the time
 * of the request. Each setting or removal call returns null when location permission is missing,
 * and events reach the broadcast receiver through a pending intent created once and reused.
 */
package com.galrator.sdk.locationsdk.region;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.galrator.sdk.locationsdk.Utilities;
import com.galrator.sdk.locationsdk.utils.Logger;

import java.util.List;

public class RegionProvider {
  private static final String TAG = "GTRegionProvider";
  public static final String REGION_PROVIDER_SIGNAL_SOURCE = "regionProviderSource";

  private Context mContext;
  private GeofencingClient mGeofencingClient;
  /**
   * Created lazily on the first add and reused, so removal by pending intent finds every geofence
   * added here.
   */
  private PendingIntent mGeofencePendingIntent;

  private static final int DURATION_AS_DWELL = 30000;
  /**
   * Set on each geofence build and never cleared here, so after the first region every later call
   * takes the removal path.
   */
  private String mCurrentRegionId;

  public RegionProvider(Context context) {
    mContext = context.getApplicationContext();
    mGeofencingClient = LocationServices.getGeofencingClient(mContext);
  }

  @Nullable
  @SuppressLint("MissingPermission")
  protected Task<Void> setBlackoutRegion(final double latitude, final double longitude, final int radius, final long timeInMilliSeconds) {
    // Null is returned without permission, and also when the removal could not be started.
    if (Utilities.locationPermissionGranted(mContext)) {
      if (Utilities.isNotNull(mCurrentRegionId)) {
        Logger.logDebug(TAG, "removing previous region: " + mCurrentRegionId);
        // The add waits for removal to succeed, so a failed removal means no new geofence. Callers
        // get a task that completes with the removal failure or with the result of the add.
        Task<Void> removeTask = removeAllBlackoutRegions();
        if (removeTask != null) {
          return removeTask.continueWithTask(new Continuation<Void, Task<Void>>() {
            @Override
            public Task<Void> then(@NonNull Task<Void> task) {
              // Returning the failed removal task keeps the failure in the chain, so success
              // listeners on the returned task do not fire.
              if (!task.isSuccessful()) {
                return task;
              }
              return addGeofence(latitude, longitude, radius, timeInMilliSeconds);
            }
          });
        }
      } else {
        Logger.logDebug(TAG, "no previous region found");
        return addGeofence(latitude, longitude, radius, timeInMilliSeconds);
      }
    }
    return null;
  }

  @SuppressLint("MissingPermission")
  private Task<Void> addGeofence(double latitude, double longitude, int radius, long timeInMilliSeconds) {
    // Arguments run left to right: buildGeofence records the new id before the pending intent is
    // fetched or created.
    return mGeofencingClient.addGeofences(buildGeofencingRequest(buildGeofence(latitude, longitude, radius, timeInMilliSeconds)), getGeofencePendingIntent())
        .addOnCompleteListener(new OnCompleteListener<Void>() {
          @Override
          public void onComplete(@NonNull Task<Void> task) {
            if (task.isSuccessful()) {
              Logger.logDebug(TAG, "setting blackout region, succeeded");
            } else {
              Logger.logDebug(TAG, "setting blackout region, failed: " + task.getException());
            }
          }
        });
  }

  @Nullable
  protected Task<Void> removeBlackoutRegions(List<String> triggeringGeofenceIdList) {
    if (Utilities.locationPermissionGranted(mContext)) {
      return mGeofencingClient.removeGeofences(triggeringGeofenceIdList)
          .addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
              if (task.isSuccessful()) {
                Logger.logDebug(TAG, "removing blackout region, succeeded");
              } else {
                Logger.logDebug(TAG, "removing blackout region, failed: " + task.getException());
              }
            }
          });
    } else {
      return null;
    }
  }

  protected Task<Void> removeAllBlackoutRegions() {
    // Null when permission is missing or no geofence has been added yet, since the pending intent
    // only exists after the first add.
    if (Utilities.locationPermissionGranted(mContext) && Utilities.isNotNull(mGeofencePendingIntent)) {
      return mGeofencingClient.removeGeofences(mGeofencePendingIntent)
          .addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
              if (task.isSuccessful()) {
                Logger.logDebug(TAG, "removing all blackout regions, succeeded");
              } else {
                Logger.logDebug(TAG, "removing blackout region, failed: " + task.getException());
              }
            }
          });
    } else {
      return null;
    }
  }

  private Geofence buildGeofence(double latitude, double longitude, int radius, long timeInMilliSeconds) {
    // Ids come from the request time, so a location timed 1000 gives black_out_1000; two requests
    // with the same time share an id.
    mCurrentRegionId = "black_out_" + timeInMilliSeconds;
    return new Geofence.Builder()
        .setRequestId(mCurrentRegionId)
        .setCircularRegion(latitude, longitude, radius)
        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
        .setLoiteringDelay(DURATION_AS_DWELL)
        .setExpirationDuration(12 * 60 * 60 * 1000L)
        .build();
  }

  private GeofencingRequest buildGeofencingRequest(Geofence geofence) {
    GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
    builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER); // to trigger geofence in case user stays inside geofenced
    builder.addGeofence(geofence);
    return builder.build();
  }

  private PendingIntent getGeofencePendingIntent() {
    if (mGeofencePendingIntent != null) {
      return mGeofencePendingIntent;
    }
    Intent intent = new Intent(mContext, BlackOutRegionReceiver.class);
    // Request code 0 and an explicit intent for the receiver; FLAG_UPDATE_CURRENT keeps an
    // existing matching pending intent and refreshes its extras.
    mGeofencePendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    return mGeofencePendingIntent;
  }
}

/*
 * Drives one blackout-region setup at a time through the dispatcher. A geofence request carrying a
 * location is held as the ongoing location and forwarded on the nearest-POI request port; the
 * distance that comes back decides the region's type and radius, and the provider then replaces
 * any previous geofence. Once the provider's task succeeds, the resulting request is posted on the
 * blackout-region output. Provisioning data arriving at any time supplies the minimum radius for
 * POI regions, and closing the component asks the provider to remove all regions.
 */
package com.galrator.sdk.locationsdk.region;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.galrator.sdk.locationsdk.dispatcher.Callback;
import com.galrator.sdk.locationsdk.dispatcher.Component;
import com.galrator.sdk.locationsdk.location.ImmutableLocation;
import com.galrator.sdk.locationsdk.provisioning.ProvisioningData;
import com.galrator.sdk.locationsdk.utils.Logger;

public class RegionComponent extends Component {
  public static final String NETWORK_REQUEST_SOURCE = "region_radius_request";
  @NonNull
  private RegionProvider mProvider;
  @NonNull
  private ProvisioningData mProvisioning = new ProvisioningData();
  /**
   * Non-null only between accepting a geofence request and handing the region to the provider;
   * while set, further requests are discarded and distance responses are acted on.
   */
  @Nullable
  private ImmutableLocation mCurrentOngoingLocation = null;
  @Nullable
  private BlackoutRegionRequest mCurrentBlackoutRegionRequest = null;

  private Port pNearestPoiOutput;
  private Port pBlackoutRegionRequestOutput;

  public RegionComponent(Context context) {
    this.setName("GTRegionComponent");
    Logger.logDebug(getName(), "created " + getName());

    mProvider = new RegionProvider(context);

    addInputs();
    addOutputs();
  }

  private void addInputs() {
    addInput("com.gt.sdk.topic.provisioningData", ProvisioningData.class, new Callback() {
      @Override
      public void onEvent(Object sender, String topic, Object arg) {
        Logger.logDebug(getName(), "new provisioning file is received");
        // Replaces the defaults created at field initialization; regions built after this use its
        // minimum blackout radius.
        mProvisioning = (ProvisioningData) arg;
      }
    });

    addInput("com.gt.sdk.topic.geofenceRequest", ImmutableLocation.class, new Callback() {
      @Override
      public void onEvent(Object sender, String topic, Object arg) {
        Logger.logDebug(getName(), "Setting blackout region...");
        if (mCurrentOngoingLocation == null) {
          mCurrentOngoingLocation = (ImmutableLocation) arg;
          sendNearestPoiRequest();
        } else {
          Logger.logWarning(getName(), "! There is already an existing region request received, discard all new requests");
        }
      }
    });

    addInput("com.gt.sdk.topic.nearestPoiDistanceResponse", Integer.class, new Callback() {
      @Override
      public void onEvent(Object sender, String topic, Object arg) {
        Integer nearestPoiDistance = (Integer) arg;
        // A distance response with no pending location, for example a second response to the same
        // request, is ignored.
        if (mCurrentOngoingLocation != null) {
          // A distance of zero means the location lies inside a POI, so the region uses the
          // provisioned minimum radius instead of a zero radius.
          if (nearestPoiDistance == 0) {
            Logger.logInfo(getName(), "! User is inside a POI, setting POI type region");
            mCurrentBlackoutRegionRequest =
                new BlackoutRegionRequest(
                    new ImmutableLocation(mCurrentOngoingLocation.getLocationCopy()),
                    mProvisioning.getMinimumBlackoutRadius(),
                    RegionType.POI);
          } else {
            Logger.logInfo(getName(), "! User is not inside a POI, setting BLACKOUT type region");
            // Otherwise the circle reaches out to the nearest POI: a distance of 240 gives a
            // BLACKOUT region of radius 240 around the location.
            mCurrentBlackoutRegionRequest =
                new BlackoutRegionRequest(
                    new ImmutableLocation(mCurrentOngoingLocation.getLocationCopy()),
                    nearestPoiDistance,
                    RegionType.BLACKOUT);
          }
          Logger.logInfo(getName(),
              "! requesting to set blackout region for (" + mCurrentOngoingLocation.getLatitude() + ", " +
                  mCurrentOngoingLocation.getLongitude() + ", " +
                  mCurrentBlackoutRegionRequest.radius + ")");
          setBlackoutRegion(mCurrentOngoingLocation.getLatitude(), mCurrentOngoingLocation.getLongitude(),
              mCurrentBlackoutRegionRequest.radius, mCurrentOngoingLocation.getTimeInMilliseconds());
        }
      }
    });
  }

  private void addOutputs() {
    pNearestPoiOutput = addOutput("com.gt.sdk.topic.nearestPoiDistanceRequest", ImmutableLocation.class);
    pBlackoutRegionRequestOutput = addOutput("com.gt.sdk.topic.blackoutRegionRequest", BlackoutRegionRequest.class);
  }

  private void sendNearestPoiRequest() {
    if (mCurrentOngoingLocation != null)
      pNearestPoiOutput.post(mCurrentOngoingLocation);
  }

  private void setBlackoutRegion(double latitude, double longitude, final int radius, long timeInMilliseconds) {
    Task<Void> task = mProvider.setBlackoutRegion(latitude, longitude, radius, timeInMilliseconds);
    // Cleared right after the provider is called, before its task completes, so a new geofence
    // request is accepted even if this one later fails or got no task at all.
    mCurrentOngoingLocation = null;
    // Captured now because the field may be replaced by a later request before the success
    // listener runs.
    final BlackoutRegionRequest request = mCurrentBlackoutRegionRequest;
    if (task != null) {
      // When an older region existed, this task is the removal, so success fires before the new
      // geofence is added. The request and the radius are both taken from this call.
      task.addOnSuccessListener(new OnSuccessListener<Void>() {
        @Override
        public void onSuccess(Void aVoid) {
          pBlackoutRegionRequestOutput.post(new BlackoutRegionRequest(
              request.location, radius, request.type));
          Logger.logDebug(getName(), "region is created");
        }
      });
    }
  }

  @Override
  protected void onClose() {
    // Removes every geofence registered through the provider's pending intent, so none outlive the
    // component.
    mProvider.removeAllBlackoutRegions();
    super.onClose();
  }
}

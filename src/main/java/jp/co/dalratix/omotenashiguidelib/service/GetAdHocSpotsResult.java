/*
 * Holds a JSON result listing ad hoc spots, each with its id and a list of GetLastBroadCastResult
 * log entries, plus the log_get_time string returned with them. The annotated constructors bind
 * adhoc_spots and log_get_time, and the nested AdHocSpot entries the same way from adhoc_spot_id
 * and logs. getLogs(uuid) is the lookup that picks one spot's logs out of the list.
 */
package jp.co.dalratix.omotenashiguidelib.service;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public final class GetAdHocSpotsResult {

    /**
     * One spot entry. Equality and hash cover both the id and the whole log list, so two entries
     * with the same id but different logs are unequal.
     */
    public static final class AdHocSpot {
        public AdHocSpot(@JsonProperty("adhoc_spot_id") String adhocSpotId,
                         @JsonProperty("logs") List<GetLastBroadCastResult> logs) {
            super();
            this.adhocSpotId = adhocSpotId;
            this.logs = logs;
        }
        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof GetAdHocSpotsResult.AdHocSpot)) return false;
            final GetAdHocSpotsResult.AdHocSpot other = (GetAdHocSpotsResult.AdHocSpot) o;
            final Object this$adhocSpotId = this.getAdhocSpotId();
            final Object other$adhocSpotId = other.getAdhocSpotId();
            if (this$adhocSpotId == null ? other$adhocSpotId != null : !this$adhocSpotId.equals(other$adhocSpotId))
                return false;
            final Object this$logs = this.getLogs();
            final Object other$logs = other.getLogs();
            if (this$logs == null ? other$logs != null : !this$logs.equals(other$logs))
                return false;
            return true;
        }
        public String getAdhocSpotId() {
            return this.adhocSpotId;
        }
        public List<GetLastBroadCastResult> getLogs() {
            return this.logs;
        }
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $adhocSpotId = this.getAdhocSpotId();
            result = result * PRIME + ($adhocSpotId == null ? 43 : $adhocSpotId.hashCode());
            final Object $logs = this.getLogs();
            result = result * PRIME + ($logs == null ? 43 : $logs.hashCode());
            return result;
        }

        public String toString() {
            return "GetAdHocSpotsResult.AdHocSpot(adhocSpotId=" + this.getAdhocSpotId() + ", logs=" + this.getLogs() + ")";
        }

        @JsonProperty("adhoc_spot_id")
        private final String adhocSpotId;
        @JsonProperty("logs")
        private final List<GetLastBroadCastResult> logs;
    }

    /**
     * Keys missing from the JSON leave the matching field null; getLogs iterates adHocSpots
     * directly, so it needs that list to be non-null.
     */
    public GetAdHocSpotsResult(@JsonProperty("adhoc_spots") List<AdHocSpot> adHocSpots,
                               @JsonProperty("log_get_time") String logGetTime) {
        super();
        this.adHocSpots = adHocSpots;
        this.logGetTime = logGetTime;
    }
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof GetAdHocSpotsResult)) return false;
        final GetAdHocSpotsResult other = (GetAdHocSpotsResult) o;
        final Object this$adHocSpots = this.getAdHocSpots();
        final Object other$adHocSpots = other.getAdHocSpots();
        if (this$adHocSpots == null ? other$adHocSpots != null : !this$adHocSpots.equals(other$adHocSpots))
            return false;
        final Object this$logGetTime = this.getLogGetTime();
        final Object other$logGetTime = other.getLogGetTime();
        if (this$logGetTime == null ? other$logGetTime != null : !this$logGetTime.equals(other$logGetTime))
            return false;
        return true;
    }

    public List<AdHocSpot> getAdHocSpots() {
        return this.adHocSpots;
    }
    /**
     * Returned as the raw string from the JSON; nothing here parses it into a time.
     */
    public String getLogGetTime() {
        return this.logGetTime;
    }

    /**
     * Returns the logs of the first spot whose id equals uuid exactly, so later entries with a
     * duplicate id are never reached. It returns null when no id matches, which includes any null
     * uuid, and also when the matched spot's own logs are null, so the result alone cannot tell
     * these cases apart.
     */
    public List<GetLastBroadCastResult> getLogs(String uuid) {
        for (AdHocSpot adHocSpot : this.adHocSpots) {
            if (adHocSpot.getAdhocSpotId().equals(uuid)) {
                return adHocSpot.getLogs();
            }
        }
        return null;
    }

    /**
     * Same 59/43 folding as the other result classes; with both fields null the result is (1 * 59
     * + 43) * 59 + 43 = 6061.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $adHocSpots = this.getAdHocSpots();
        result = result * PRIME + ($adHocSpots == null ? 43 : $adHocSpots.hashCode());
        final Object $logGetTime = this.getLogGetTime();
        result = result * PRIME + ($logGetTime == null ? 43 : $logGetTime.hashCode());
        return result;
    }
    public String toString() {
        return "GetAdHocSpotsResult(adHocSpots=" + this.getAdHocSpots() + ", logGetTime=" + this.getLogGetTime() + ")";
    }

    @JsonProperty("adhoc_spots")
    private final List<AdHocSpot> adHocSpots;
    @JsonProperty("log_get_time")
    private final String logGetTime;
}

/*
 * Request body for the on-demand API: a list of Resource entries, each naming either a trigger
 * code or a resource uuid with an optional "since" timestamp. Null fields are left out of the
 * JSON, and both types compare and hash by value over all their fields.
 */
package jp.co.dalratix.omotenashiguidelib.service;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public final class OnDemandParams {
    /**
     * Serialized as "resources"; OmotenashiGuideService builds each instance from one batch of at
     * most MAX_ON_DEMAND_RESOURCE_SIZE entries.
     */
    private final List<Resource> resources;

    OnDemandParams(@JsonProperty("resources") List<Resource> resources) {
        this.resources = resources;
    }

    public static final class Resource {
        /**
         * NON_NULL on each field means a trigger entry serializes with only "trigger", and a uuid
         * entry without a local version serializes without "since".
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private final String uuid;
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private final String trigger;
        @JsonInclude(JsonInclude.Include.NON_NULL)
        private final String since;

        Resource(@JsonProperty("uuid") String uuid, @JsonProperty("trigger") String trigger, @JsonProperty("since") String since) {
            this.uuid = uuid;
            this.trigger = trigger;
            this.since = since;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Resource)) return false;
            final Resource other = (Resource) o;
            final Object this$uuid = getUuid();
            final Object other$uuid = other.getUuid();
            // Each field is compared null-safely: two nulls match, and a null against a value does
            // not.
            if (this$uuid == null ? other$uuid != null : !this$uuid.equals(other$uuid)) return false;
            final Object this$trigger = getTrigger();
            final Object other$trigger = other.getTrigger();
            if (this$trigger == null ? other$trigger != null : !this$trigger.equals(other$trigger)) return false;
            final Object this$since = getSince();
            final Object other$since = other.getSince();
            if (this$since == null ? other$since != null : !this$since.equals(other$since)) return false;
            return true;
        }

        public String getSince() {
            return this.since;
        }

        public String getTrigger() {
            return this.trigger;
        }

        public String getUuid() {
            return this.uuid;
        }

        @Override
        public int hashCode() {
            // Each field feeds the same multiply-and-add step, with 43 for null, so equal
            // resources always hash alike; three null fields give ((1*59+43)*59+43)*59+43 =
            // 357642.
            final int PRIME = 59;
            int result = 1;
            final Object $uuid = getUuid();
            result = result * PRIME + ($uuid == null ? 43 : $uuid.hashCode());
            final Object $trigger = getTrigger();
            result = result * PRIME + ($trigger == null ? 43 : $trigger.hashCode());
            final Object $since = getSince();
            result = result * PRIME + ($since == null ? 43 : $since.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "OnDemandParams.Resource(uuid=" + getUuid() + ", trigger=" + getTrigger() + ", since=" + getSince() + ")";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof OnDemandParams)) return false;
        final OnDemandParams other = (OnDemandParams) o;
        final Object this$resources = getResources();
        final Object other$resources = other.getResources();
        // List equality compares Resource entries element by element in order, so the same
        // resources in another order are not equal.
        if (this$resources == null ? other$resources != null : !this$resources.equals(other$resources)) return false;
        return true;
    }

    public List<Resource> getResources() {
        return this.resources;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $resources = getResources();
        result = result * PRIME + ($resources == null ? 43 : $resources.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "OnDemandParams(resources=" + getResources() + ")";
    }
}

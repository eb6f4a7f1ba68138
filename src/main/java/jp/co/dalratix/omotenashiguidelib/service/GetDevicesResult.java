/*
 * Carries the uuid of a JSON device result, bound from the key uuid. Equality and hash depend only
 * on that uuid, so two results with the same uuid behave as the same map key.
 */
package jp.co.dalratix.omotenashiguidelib.service;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class GetDevicesResult {
    GetDevicesResult(@JsonProperty("uuid") String uuid) {
        super();
        this.uuid = uuid;
    }
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof GetDevicesResult)) return false;
        final GetDevicesResult other = (GetDevicesResult) o;
        final Object this$uuid = this.getUuid();
        final Object other$uuid = other.getUuid();
        if (this$uuid == null ? other$uuid != null : !this$uuid.equals(other$uuid))
            return false;
        return true;
    }
    public String getUuid() {
        return this.uuid;
    }
    /**
     * A null uuid hashes to 102 (1 * 59 + 43); any other uuid gives 59 plus the string's hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $uuid = this.getUuid();
        result = result * PRIME + ($uuid == null ? 43 : $uuid.hashCode());
        return result;
    }
    public String toString() {
        return "GetDevicesResult(uuid=" + this.getUuid() + ")";
    }
    private final String uuid;
}

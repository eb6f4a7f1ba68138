/*
 * Holds one broadcast log entry bound from JSON: the trigger_code string, kept in the encrypted
 * form it arrives in, and the created_at time as a Date. getTriggerCodeOrThrow turns the stored
 * string into a TriggerCode on each call, so the entry never holds a TriggerCode itself. Equality
 * and hash use both the string and the Date.
 */
package jp.co.dalratix.omotenashiguidelib.service;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

import jp.co.dalratix.omotenashiguidelib.TriggerCode;

public final class GetLastBroadCastResult {

    GetLastBroadCastResult(@JsonProperty("trigger_code") String encryptedTriggerCode,
                           @JsonProperty("created_at") Date createdAt) {
        super();
        this.encryptedTriggerCode = encryptedTriggerCode;
        this.createdAt = createdAt;
    }
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof GetLastBroadCastResult)) return false;
        final GetLastBroadCastResult other = (GetLastBroadCastResult) o;
        final Object this$encryptedTriggerCode = this.getEncryptedTriggerCode();
        final Object other$encryptedTriggerCode = other.getEncryptedTriggerCode();
        if (this$encryptedTriggerCode == null ? other$encryptedTriggerCode != null : !this$encryptedTriggerCode.equals(other$encryptedTriggerCode))
            return false;
        final Object this$createdAt = this.getCreatedAt();
        final Object other$createdAt = other.getCreatedAt();
        if (this$createdAt == null ? other$createdAt != null : !this$createdAt.equals(other$createdAt))
            return false;
        return true;
    }
    public Date getCreatedAt() {
        return this.createdAt;
    }
    public String getEncryptedTriggerCode() {
        return this.encryptedTriggerCode;
    }

    /**
     * Both failure paths, a missing trigger_code and a null result from
     * TriggerCode.createFromEncryptedTriggerCode, throw the same ServiceErrorException with no
     * arguments, so callers cannot tell them apart. Nothing is cached, so every call repeats the
     * conversion.
     */
    public TriggerCode getTriggerCodeOrThrow() throws ServiceErrorException {
        if (this.encryptedTriggerCode == null) {
            throw new ServiceErrorException();
        }
        TriggerCode triggerCode = TriggerCode.createFromEncryptedTriggerCode(this.encryptedTriggerCode);
        if (triggerCode == null) {
            throw new ServiceErrorException();
        }
        return triggerCode;
    }

    /**
     * Date.hashCode depends only on the millisecond instant, so two entries with the same code
     * string and the same instant hash alike, as equals requires.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $encryptedTriggerCode = this.getEncryptedTriggerCode();
        result = result * PRIME + ($encryptedTriggerCode == null ? 43 : $encryptedTriggerCode.hashCode());
        final Object $createdAt = this.getCreatedAt();
        result = result * PRIME + ($createdAt == null ? 43 : $createdAt.hashCode());
        return result;
    }
    public String toString() {
        return "GetLastBroadCastResult(encryptedTriggerCode=" + this.getEncryptedTriggerCode() + ", createdAt=" + this.getCreatedAt() + ")";
    }

    @JsonProperty("trigger_code")
    private final String encryptedTriggerCode;
    @JsonProperty("created_at")
    private final Date createdAt;
}

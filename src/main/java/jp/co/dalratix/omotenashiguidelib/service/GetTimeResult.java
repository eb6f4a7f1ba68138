/*
 * Holds the single time value of a JSON time result as a Date. Equality and hash come only from
 * that Date, which compares by its millisecond instant, so two results are equal exactly when they
 * carry the same instant or both have none.
 */
package jp.co.dalratix.omotenashiguidelib.service;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public final class GetTimeResult {
    GetTimeResult(@JsonProperty("time") Date time) {
        super();
        this.time = time;
    }
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof GetTimeResult)) return false;
        final GetTimeResult other = (GetTimeResult) o;
        final Object this$time = this.getTime();
        final Object other$time = other.getTime();
        if (this$time == null ? other$time != null : !this$time.equals(other$time))
            return false;
        return true;
    }
    public Date getTime() {
        return this.time;
    }
    /**
     * A null time hashes to 102 (1 * 59 + 43); otherwise the result is 59 plus Date.hashCode.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $time = this.getTime();
        result = result * PRIME + ($time == null ? 43 : $time.hashCode());
        return result;
    }

    public String toString() {
        return "GetTimeResult(time=" + this.getTime() + ")";
    }
    private final Date time;
}

/*
 * Carries a single os value, bound from the JSON key os, with value equality on that string. Two
 * params are equal exactly when their os strings are equal or both null.
 */
package jp.co.dalratix.omotenashiguidelib.service;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class GetDevicesParams {
    GetDevicesParams(@JsonProperty("os") String os) {
        super();
        this.os = os;
    }
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof GetDevicesParams)) return false;
        final GetDevicesParams other = (GetDevicesParams) o;
        final Object this$os = this.getOs();
        final Object other$os = other.getOs();
        if (this$os == null ? other$os != null : !this$os.equals(other$os))
            return false;
        return true;
    }
    public String getOs() {
        return this.os;
    }
    /**
     * A null os hashes to 1 * 59 + 43 = 102; otherwise the value is 59 plus the string's hash.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $os = this.getOs();
        result = result * PRIME + ($os == null ? 43 : $os.hashCode());
        return result;
    }
    public String toString() {
        return "GetDevicesParams(os=" + this.getOs() + ")";
    }
    private final String os;
}

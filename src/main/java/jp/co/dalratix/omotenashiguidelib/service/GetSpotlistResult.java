/*
 * Wraps the spots list of a JSON spot-list result, with each element a NearSpotDecorator. Equality
 * goes through List.equals, which compares elements pairwise in order using each element's own
 * equals, so the same spots in a different order are unequal.
 */
package jp.co.dalratix.omotenashiguidelib.service;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import jp.co.dalratix.omotenashiguidelib.resourcedecorators.NearSpotDecorator;

public final class GetSpotlistResult {
    GetSpotlistResult(@JsonProperty("spots") List<NearSpotDecorator> spots) {
        super();
        this.spots = spots;
    }
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof GetSpotlistResult)) return false;
        final GetSpotlistResult other = (GetSpotlistResult) o;
        final Object this$spots = this.getSpots();
        final Object other$spots = other.getSpots();
        if (this$spots == null ? other$spots != null : !this$spots.equals(other$spots))
            return false;
        return true;
    }
    public List<NearSpotDecorator> getSpots() {
        return this.spots;
    }
    /**
     * A null spots list hashes to 102; otherwise the result is 59 plus the list's hash, which
     * depends on element order.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $spots = this.getSpots();
        result = result * PRIME + ($spots == null ? 43 : $spots.hashCode());
        return result;
    }

    public String toString() {
        return "GetSpotlistResult(spots=" + this.getSpots() + ")";
    }
    private final List<NearSpotDecorator> spots;
}

// Stand-in for the guide SDK's missing spot metadata handed to the app (the "Meta" extra).
package jp.co.dalratix.omotenashiguidelib.defaultcommand.contents;

import java.io.Serializable;

public class SUDMeta implements Serializable {
    private final Double geoLatitude;
    private final Double geoLongitude;
    private final String spotCategory;

    public SUDMeta(Double geoLatitude, Double geoLongitude, String spotCategory) {
        this.geoLatitude = geoLatitude;
        this.geoLongitude = geoLongitude;
        this.spotCategory = spotCategory;
    }

    public Double getGeoLatitude() {
        return geoLatitude;
    }

    public Double getGeoLongitude() {
        return geoLongitude;
    }

    public String getSpotCategory() {
        return spotCategory;
    }
}

/*
 * Realm row and Serializable holder for one logo link, read from the JSON key content. Realm uses
 * the no-argument constructor to create rows.
 */
package jp.solvolor.player.model.station;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.io.Serializable;

public class StationLogo extends RealmObject implements Serializable {

    @SerializedName("content")
    private String logoLink;

    public StationLogo() {
        super();
    }

    public String getLogoLink() {
        return logoLink;
    }

    public void setLogoLink(String logoLink) {
        this.logoLink = logoLink;
    }
}

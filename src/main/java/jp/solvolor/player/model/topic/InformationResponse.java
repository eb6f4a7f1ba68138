/*
 * The top-level Gson model for the information response. The root JSON key "infomations" maps to
 * the informations field, so the annotation must keep that exact spelling.
 */
package jp.solvolor.player.model.topic;

import com.google.gson.annotations.SerializedName;

public class InformationResponse {

    @SerializedName("infomations")
    private Informations informations;

    public Informations getInformations() {
        return informations;
    }

    public void setInformations(Informations informations) {
        this.informations = informations;
    }
}

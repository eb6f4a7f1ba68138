/*
 * Request body holding a client id, a session value and a redirect address. Gson writes them under
 * the keys client_id, solvolor_session and redirect_uri.
 */
package jp.solvolor.player.model.sessionExchange;

import com.google.gson.annotations.SerializedName;

public class ExchangeSessionRequestBody {

    @SerializedName("client_id")
    private String clientId;

    @SerializedName("solvolor_session")
    private String solvolorSession;

    /**
     * The field is named redirectUrl but serialized as redirect_uri. Renaming the field does not
     * change the JSON key.
     */
    @SerializedName("redirect_uri")
    private String redirectUrl;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getSolvolorSession() {
        return solvolorSession;
    }

    public void setSolvolorSession(String solvolorSession) {
        this.solvolorSession = solvolorSession;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }
}

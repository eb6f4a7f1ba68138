package jp.solvolor.player.model.iap;

import com.google.gson.annotations.SerializedName;

/**
 * One in-app product of the products response.
 */
public class ProductsId {

    @SerializedName("id")
    private String id;

    public String getId() {
        return id;
    }
}

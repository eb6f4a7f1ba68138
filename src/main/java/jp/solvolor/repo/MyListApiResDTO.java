package jp.solvolor.repo;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the my list API to a post or delete: the list's new version and, for a post, when the
 * entry was added.
 */
public class MyListApiResDTO {
    @SerializedName("version")
    private String version;
    @SerializedName("added_at")
    private String addedAt;

    public String getVersion() {
        return version;
    }

    public String getAddedAt() {
        return addedAt;
    }
}

/*
 * A Realm-stored holder for a list of user recommendations, identified by the primary key id and
 * carrying an expires_at string. The constructor gives every new instance an empty RealmList, so
 * getRecommend is non-null until setRecommend replaces it. As in UserRecommendDTO, the public
 * accessors go through realmGet$/realmSet$ methods, which here read and write the fields directly.
 */
package jp.solvolor.player.model.station;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.jp_solvolor_player_model_station_UserRecommendResponseRealmProxyInterface;

public class UserRecommendResponse extends RealmObject
        implements jp_solvolor_player_model_station_UserRecommendResponseRealmProxyInterface {
    /**
     * Realm identifies the stored object by this key, so two responses stored with the same id
     * refer to one row.
     */
    @PrimaryKey
    private String id;
    private String expires_at;
    private RealmList<UserRecommendDTO> recommend;


    public UserRecommendResponse() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Runs after any proxy context injection, so the empty list goes through
        // realmSet$recommend on a proxy as well.
        this.setRecommend(new RealmList<>());
    }
    public RealmList<UserRecommendDTO> getRecommend() {
        return realmGet$recommend();
    }

    public String getExpires_at() {
        return realmGet$expires_at();
    }

    public void setExpires_at(String expires_at) {
        realmSet$expires_at(expires_at);
    }

    public void setRecommend(RealmList<UserRecommendDTO> programList) {
        realmSet$recommend(programList);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    @Override
    public String realmGet$expires_at() {
        return expires_at;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public RealmList realmGet$recommend() {
        return recommend;
    }

    @Override
    public void realmSet$expires_at(String expires_at) {
        this.expires_at = expires_at;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$recommend(RealmList recommend) {
        this.recommend = recommend;
    }
}

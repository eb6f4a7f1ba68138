/* Stand-in for Realm Java (io.realm): the proxy interface Realm's annotation processor would
 * generate for a stored class. This in-memory stand-in makes no proxies; the class implements it. */
package io.realm;

public interface jp_solvolor_player_model_station_UserRecommendResponseRealmProxyInterface {
    String realmGet$expires_at();

    String realmGet$id();

    RealmList realmGet$recommend();

    void realmSet$expires_at(String expires_at);

    void realmSet$id(String id);

    void realmSet$recommend(RealmList recommend);
}

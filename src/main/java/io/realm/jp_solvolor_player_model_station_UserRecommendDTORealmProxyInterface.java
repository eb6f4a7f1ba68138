/* Stand-in for Realm Java (io.realm): the proxy interface Realm's annotation processor would
 * generate for a stored class. This in-memory stand-in makes no proxies; the class implements it. */
package io.realm;

public interface jp_solvolor_player_model_station_UserRecommendDTORealmProxyInterface {
    jp.solvolor.player.model.station.ProgramDTO realmGet$program();

    String realmGet$station_id();

    void realmSet$program(jp.solvolor.player.model.station.ProgramDTO program);

    void realmSet$station_id(String station_id);
}

/* Stand-in for Realm Java (io.realm): the proxy interface Realm's annotation processor would
 * generate for a stored class. This in-memory stand-in makes no proxies; the class implements it. */
package io.realm;

public interface jp_solvolor_player_realm_model_LastChannelRealmDTORealmProxyInterface {
    String realmGet$desc();

    String realmGet$ft();

    String realmGet$ftl();

    int realmGet$id();

    String realmGet$img();

    String realmGet$info();

    boolean realmGet$isLive();

    String realmGet$pfm();

    boolean realmGet$station_area_free();

    String realmGet$station_area_id();

    String realmGet$station_ascii();

    long realmGet$station_delay();

    String realmGet$station_href();

    String realmGet$station_id();

    String realmGet$station_name();

    boolean realmGet$station_time_free();

    String realmGet$status();

    RealmList realmGet$tag_list();

    long realmGet$time_end();

    long realmGet$time_start();

    String realmGet$title();

    String realmGet$to();

    String realmGet$tol();

    String realmGet$ts_in_ng();

    String realmGet$ts_out_ng();

    String realmGet$url();

    void realmSet$desc(String desc);

    void realmSet$ft(String ft);

    void realmSet$ftl(String ftl);

    void realmSet$id(int id);

    void realmSet$img(String img);

    void realmSet$info(String info);

    void realmSet$isLive(boolean isLive);

    void realmSet$pfm(String pfm);

    void realmSet$station_area_free(boolean station_area_free);

    void realmSet$station_area_id(String station_area_id);

    void realmSet$station_ascii(String station_ascii);

    void realmSet$station_delay(long station_delay);

    void realmSet$station_href(String station_href);

    void realmSet$station_id(String station_id);

    void realmSet$station_name(String station_name);

    void realmSet$station_time_free(boolean station_time_free);

    void realmSet$status(String status);

    void realmSet$tag_list(RealmList tag_list);

    void realmSet$time_end(long time_end);

    void realmSet$time_start(long time_start);

    void realmSet$title(String title);

    void realmSet$to(String to);

    void realmSet$tol(String tol);

    void realmSet$ts_in_ng(String ts_in_ng);

    void realmSet$ts_out_ng(String ts_out_ng);

    void realmSet$url(String url);
}

/* Stand-in for Realm Java (io.realm): the proxy interface Realm's annotation processor would
 * generate for a stored class. This in-memory stand-in makes no proxies; the class implements it. */
package io.realm;

public interface jp_solvolor_player_realm_model_MyListAPINoaDTORealmProxyInterface {
    String realmGet$amazon();

    String realmGet$artist();

    String realmGet$id();

    String realmGet$imageURL();

    String realmGet$itemId();

    String realmGet$programTitle();

    String realmGet$recochoku();

    String realmGet$timestamp();

    String realmGet$title();

    void realmSet$amazon(String amazon);

    void realmSet$artist(String artist);

    void realmSet$id(String id);

    void realmSet$imageURL(String imageURL);

    void realmSet$itemId(String itemId);

    void realmSet$programTitle(String programTitle);

    void realmSet$recochoku(String recochoku);

    void realmSet$timestamp(String timestamp);

    void realmSet$title(String title);
}

/* Stand-in for Realm Java (io.realm): the proxy interface Realm's annotation processor would
 * generate for a stored class. This in-memory stand-in makes no proxies; the class implements it. */
package io.realm;

public interface jp_co_dalratix_omotenashiguidelib_resources_ResourceInfoRealmProxyInterface {
    String realmGet$hashString();

    String realmGet$name();

    int realmGet$size();

    String realmGet$timestamp();

    String realmGet$type();

    void realmSet$hashString(String hashString);

    void realmSet$name(String name);

    void realmSet$size(int size);

    void realmSet$timestamp(String timestamp);

    void realmSet$type(String type);
}

/* Stand-in for Realm Java (io.realm): the proxy interface Realm's annotation processor would
 * generate for a stored class. This in-memory stand-in makes no proxies; the class implements it. */
package io.realm;

public interface jp_co_dalratix_omotenashiguidelib_resources_PresetTemplateRealmProxyInterface {
    byte[] realmGet$json();

    String realmGet$uuid();

    void realmSet$json(byte[] json);

    void realmSet$uuid(String uuid);
}

/* Stand-in for Realm Java (io.realm): the proxy interface Realm's annotation processor would
 * generate for a stored class. This in-memory stand-in makes no proxies; the class implements it. */
package io.realm;

public interface jp_co_dalratix_omotenashiguidelib_resources_ContentLanguageRealmProxyInterface {
    String realmGet$code();

    void realmSet$code(String code);
}

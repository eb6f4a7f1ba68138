// Stand-in for the guide SDK's missing resource version record (over the ResourceInfo model): which
// version of each resource or asset the device holds.
package jp.co.dalratix.omotenashiguidelib.versions;

import io.realm.Realm;
import jp.co.dalratix.omotenashiguidelib.resources.ResourceInfo;

public class ResourceVersion {
    private final ResourceInfo info;

    private ResourceVersion(ResourceInfo info) {
        this.info = info;
    }

    public static ResourceVersion fromUuid(String uuid) {
        ResourceInfo info = ResourceInfo.findByName(uuid);
        return info == null ? null : new ResourceVersion(info);
    }

    public String getTimestamp() {
        return info.getTimestamp();
    }

    /** True unless the held version has the same timestamp, size and hash. */
    public static boolean needsUpdate(String name, String timestamp, int size, String hash) {
        ResourceInfo info = ResourceInfo.findByName(name);
        if (info == null) return true;
        return !(equal(info.getTimestamp(), timestamp) && info.getSize() == size && equal(info.getHash(), hash));
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static void save(String name, String type, int size, String timestamp, String hash, Realm realm) {
        ResourceInfo info = new ResourceInfo();
        info.setName(name);
        info.setType(type);
        info.setSize(size);
        info.setTimestamp(timestamp);
        info.setHash(hash);
        realm.copyToRealmOrUpdate(info);
    }
}

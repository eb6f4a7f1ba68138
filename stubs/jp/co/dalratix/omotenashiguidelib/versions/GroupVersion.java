// Stand-in for the guide SDK's missing group version record (over the UpdateGroupVersion model): the
// latest update version applied for each sync group.
package jp.co.dalratix.omotenashiguidelib.versions;

import java.util.List;

import io.realm.Realm;
import jp.co.dalratix.omotenashiguidelib.resources.UpdateGroupVersion;

public class GroupVersion {
    private GroupVersion() {
    }

    public static List<UpdateGroupVersion> get() {
        return UpdateGroupVersion.getAll();
    }

    /** True when the group's held version is this version or a later one. */
    public static boolean exists(String group, String version) {
        UpdateGroupVersion held = UpdateGroupVersion.findByName(group);
        return held != null && compare(held.getVersion(), version) >= 0;
    }

    static int compare(String a, String b) {
        try {
            return Long.compare(Long.parseLong(a), Long.parseLong(b));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    public static void save(String group, String version, Realm realm) {
        UpdateGroupVersion held = new UpdateGroupVersion();
        held.setName(group);
        held.setVersion(version);
        realm.copyToRealmOrUpdate(held);
    }
}

// Stand-in for the guide SDK's missing resource store (jp.co.dalratix.omotenashiguidelib.ResourceRepository):
// finds and saves the SDK's resources (Realm models) in the SDK's Realm.
package jp.co.dalratix.omotenashiguidelib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import jp.co.dalratix.omotenashiguidelib.resources.IResource;
import jp.co.dalratix.omotenashiguidelib.resources.ResourceInfo;

public class ResourceRepository {

    public static class ResourceException extends Exception {
        public ResourceException(String message) {
            super(message);
        }

        public ResourceException(Throwable cause) {
            super(cause);
        }
    }

    public static class SaveException extends ResourceException {
        public SaveException(String message) {
            super(message);
        }
    }

    private static final ResourceRepository instance = new ResourceRepository();

    public static ResourceRepository getInstance() {
        return instance;
    }

    private Realm realm() {
        return OmotenashiGuide.getInstance().getRealmManager().getRealm();
    }

    private <E extends RealmObject> RealmQuery<E> query(Realm realm, Class<E> cls, Map<String, String> conditions) {
        RealmQuery<E> query = realm.where(cls);
        for (Map.Entry<String, String> e : conditions.entrySet()) {
            query = query.equalTo(e.getKey(), e.getValue());
        }
        return query;
    }

    /**
     * The resource of any kind whose primary key is the uuid (the group name for group versions).
     * Resource version records carry their resource's uuid as name: they are found by findOne.
     */
    public IResource getByUuid(String uuid) {
        if (uuid == null) return null;
        Realm realm = realm();
        try {
            for (ResourceKind kind : ResourceKind.values()) {
                if (kind == ResourceKind.ResourceInfo) continue;
                Object found = realm.where(kind.modelClass).equalTo(kind.primaryKey, uuid).findFirst();
                if (found instanceof IResource) return (IResource) found;
            }
            return null;
        } finally {
            realm.close();
        }
    }

    public IResource findOne(ResourceKind kind, Map<String, String> conditions) {
        Realm realm = realm();
        try {
            Object found = query(realm, kind.modelClass, conditions).findFirst();
            return found instanceof IResource ? (IResource) found : null;
        } finally {
            realm.close();
        }
    }

    public List<IResource> findAll(ResourceKind kind, Map<String, String> conditions) {
        Realm realm = realm();
        try {
            List<IResource> list = new ArrayList<>();
            for (Object found : query(realm, kind.modelClass, conditions).findAll()) {
                if (found instanceof IResource) list.add((IResource) found);
            }
            return list;
        } finally {
            realm.close();
        }
    }

    /** Saves a resource inside the caller's write transaction. */
    public void save(IResource resource, Realm realm) throws SaveException {
        if (!(resource instanceof RealmObject)) {
            throw new SaveException("not a stored resource: " + resource);
        }
        realm.copyToRealmOrUpdate((RealmObject) resource);
    }

    /** Deletes, inside the caller's write transaction, the resource a sync file name names and its version record. */
    public void deleteByName(String name, Realm realm) {
        String key = name.substring(name.lastIndexOf('/') + 1);
        for (ResourceKind kind : ResourceKind.values()) {
            RealmObject found = realm.where(kind.modelClass).equalTo(kind.primaryKey, key).findFirst();
            if (found != null) found.deleteFromRealm();
        }
        ResourceInfo info = realm.where(ResourceInfo.class).equalTo("name", name).findFirst();
        if (info != null) info.deleteFromRealm();
    }
}

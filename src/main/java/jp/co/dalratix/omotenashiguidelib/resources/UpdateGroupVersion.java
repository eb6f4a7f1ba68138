/*
 * Realm-persisted pair of a group name and its version string, read back through
 * ResourceRepository: getAll lists every stored entry via an RxJava Observable, and findByName
 * looks one up by name, which is both primary key and cache key.
 */
package jp.co.dalratix.omotenashiguidelib.resources;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.HashMap;
import java.util.List;

import jp.co.dalratix.omotenashiguidelib.ResourceKind;
import jp.co.dalratix.omotenashiguidelib.ResourceRepository;

import rx.Observable;
import rx.functions.Func1;

public class UpdateGroupVersion extends RealmObject implements IResource {
    @PrimaryKey
    @Required
    private String name;

    @Required
    private String version;


    @Override
    public String getCacheKey() {
        return getName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    /**
     * Blocks the calling thread until the list is built; toList emits exactly one list, so single
     * returns it. Items that are not UpdateGroupVersion become null entries rather than being
     * dropped, so the list keeps the repository's length and order.
     */
    public static List<UpdateGroupVersion> getAll() {
        HashMap<String, String> conditions = new HashMap<>();
        return Observable.from(ResourceRepository.getInstance().findAll(ResourceKind.UpdateGroupVersion, conditions))
                .map(new Func1<IResource, UpdateGroupVersion>() {
                    @Override
                    public UpdateGroupVersion call(IResource iResource) {
                        if(iResource instanceof UpdateGroupVersion) {
                            return (UpdateGroupVersion) iResource;
                        }
                        return null;
                    }
                }).toList().toBlocking().single();
    }

    /**
     * Passes the name to getByUuid; a null or other-typed result yields null.
     */
    public static UpdateGroupVersion findByName(String name) {
        final IResource resource = ResourceRepository.getInstance().getByUuid(name);
        if(resource instanceof UpdateGroupVersion) {
            return (UpdateGroupVersion) resource;
        }
        return null;
    }
}

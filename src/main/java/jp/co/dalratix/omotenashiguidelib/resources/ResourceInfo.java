/*
 * Realm record of metadata about one named resource (type, size, timestamp and an optional hash
 * string), keyed by name. findByName asks the shared ResourceRepository for a ResourceInfo
 * matching a name filter and returns null when nothing matches or the result is another kind. The
 * name also serves as the cache key. Every accessor passes straight through to a
 * realmGet$/realmSet$ method, which holds the value in a plain field for unmanaged instances.
 */
package jp.co.dalratix.omotenashiguidelib.resources;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;
import io.realm.jp_co_dalratix_omotenashiguidelib_resources_ResourceInfoRealmProxyInterface;

import java.util.HashMap;
import java.util.Map;

import jp.co.dalratix.omotenashiguidelib.ResourceKind;
import jp.co.dalratix.omotenashiguidelib.ResourceRepository;

@SuppressWarnings("unused")
public class ResourceInfo extends RealmObject
        implements IResource, jp_co_dalratix_omotenashiguidelib_resources_ResourceInfoRealmProxyInterface {

    @PrimaryKey
    @Required
    private String name;

    @Required
    private String type;

    /**
     * Primitive int, so an unset size reads as 0 and no size above Integer.MAX_VALUE can be held.
     */
    private int size;

    /**
     * Kept as a raw string; nothing here parses or compares it as a time.
     */
    @Required
    private String timestamp;

    private String hashString;

    public ResourceInfo() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public static ResourceInfo findByName(String name) {
        Map<String, String> params= new HashMap<String, String>();
        // The filter map holds one key, name, matched against the ResourceInfo kind.
        params.put("name", name);
        IResource resource = ResourceRepository.getInstance().findOne(ResourceKind.ResourceInfo, params);
        if (resource instanceof ResourceInfo){
            return (ResourceInfo)resource;
        }
        return null;
    }

    @Override
    public String getCacheKey() {
        return realmGet$name();
    }

    /**
     * The public name drops the String suffix; it reads the hashString field.
     */
    public String getHash() {
        return realmGet$hashString();
    }

    public String getName() {
        return realmGet$name();
    }

    public int getSize() {
        return realmGet$size();
    }

    public String getTimestamp() {
        return realmGet$timestamp();
    }

    public String getType() {
        return realmGet$type();
    }

    public void setHash(String hashString) {
        realmSet$hashString(hashString);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setSize(int size) {
        realmSet$size(size);
    }

    public void setTimestamp(String timestamp) {
        realmSet$timestamp(timestamp);
    }

    public void setType(String type) {
        realmSet$type(type);
    }

    @Override
    public String realmGet$hashString() {
        return hashString;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$size() {
        return size;
    }

    @Override
    public String realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$hashString(String hashString) {
        this.hashString = hashString;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$size(int size) {
        this.size = size;
    }

    @Override
    public void realmSet$timestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }
}

/*
 * Realm record for a preset, consisting of a uuid primary key and a compressed JSON body. Lookup
 * by uuid goes through the shared ResourceRepository and returns only a Preset, otherwise null.
 * The accessors delegate to realmGet$/realmSet$, letting managed proxies read and write the Realm
 * row instead of the fields.
 */
package jp.co.dalratix.omotenashiguidelib.resources;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;
import io.realm.jp_co_dalratix_omotenashiguidelib_resources_PresetRealmProxyInterface;

import java.io.IOException;

import jp.co.dalratix.omotenashiguidelib.ResourceRepository;
import jp.co.dalratix.omotenashiguidelib.utils.Decompressor;

@SuppressWarnings("unused")
public class Preset extends RealmObject
        implements IResource, jp_co_dalratix_omotenashiguidelib_resources_PresetRealmProxyInterface {

    @PrimaryKey
    @Required
    private String uuid;

    @Required
    private byte[] json;

    public Preset() {
        // Context injection runs only when this object is a Realm proxy; a plain new Preset skips
        // it.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public static Preset findByUuid(String uuid) {
        IResource resource = ResourceRepository.getInstance().getByUuid(uuid);
        if (resource instanceof Preset){
            // The cast is guarded by instanceof, so a uuid held by another resource kind gives
            // null rather than ClassCastException.
            return (Preset)resource;
        }
        return null;
    }

    @Override
    public String getCacheKey() {
        return realmGet$uuid();
    }

    public byte[] getJsonAsByte() throws IOException {
        // Decompresses the stored blob each time; callers needing the bytes repeatedly should keep
        // the result.
        return Decompressor.decompress(realmGet$json());
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    public void setUuid(String uuid) {
        realmSet$uuid(uuid);
    }

    public void setJson(byte[] json) {
        realmSet$json(json);
    }

    @Override
    public byte[] realmGet$json() {
        return json;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public void realmSet$json(byte[] json) {
        this.json = json;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }
}

/*
 * Realm record that stores an announce template as a uuid primary key plus a compressed JSON blob.
 * findByUuid asks the shared ResourceRepository for the resource under that uuid and casts it only
 * when it really is an AnnounceTemplate. The public getters and setters route through the
 * realmGet$/realmSet$ accessors, which Realm's proxy subclasses override for managed objects.
 */
package jp.co.dalratix.omotenashiguidelib.resources;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.jp_co_dalratix_omotenashiguidelib_resources_AnnounceTemplateRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.IOException;

import jp.co.dalratix.omotenashiguidelib.ResourceRepository;
import jp.co.dalratix.omotenashiguidelib.utils.Decompressor;

@SuppressWarnings("unused")
public class AnnounceTemplate extends RealmObject
        implements IResource, jp_co_dalratix_omotenashiguidelib_resources_AnnounceTemplateRealmProxyInterface {

    @PrimaryKey
    @Required
    private String uuid;

    @Required
    private byte[] json;

    public AnnounceTemplate() {
        // Only Realm proxy instances get their object context injected; a plain new instance skips
        // this and keeps its values in the local fields.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public static AnnounceTemplate findByUuid(String uuid) {
        IResource resource = ResourceRepository.getInstance().getByUuid(uuid);
        if (resource instanceof AnnounceTemplate){
            return (AnnounceTemplate)resource;
        }
        // A uuid that is unknown or that belongs to another resource kind both end here.
        return null;
    }

    @Override
    public String getCacheKey() {
        // The uuid serves as both primary key and cache key.
        return realmGet$uuid();
    }

    public byte[] getJsonAsByte() throws IOException {
        // Decompresses on each call; the field keeps only the compressed form, and a failure
        // surfaces as IOException.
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

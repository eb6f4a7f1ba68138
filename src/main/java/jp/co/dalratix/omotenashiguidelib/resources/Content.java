/*
 * Realm record for one piece of content, made of a uuid primary key, a resource type, a content
 * type string and a compressed JSON body. Decorators such as TheaterContentDecorator call
 * getTypeAsEnum to check the kind, then getJsonAsByte to get the body decompressed for parsing.
 * The exit flag is held only in memory and is not part of the stored record.
 */
package jp.co.dalratix.omotenashiguidelib.resources;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;
import io.realm.jp_co_dalratix_omotenashiguidelib_resources_ContentRealmProxyInterface;

import java.io.IOException;

import jp.co.dalratix.omotenashiguidelib.ContentType;
import jp.co.dalratix.omotenashiguidelib.ResourceRepository;
import jp.co.dalratix.omotenashiguidelib.utils.Decompressor;

@SuppressWarnings("unused")
public class Content extends RealmObject
        implements IResource, jp_co_dalratix_omotenashiguidelib_resources_ContentRealmProxyInterface {

    @PrimaryKey
    @Required
    private String uuid;

    /**
     * Jackson maps this to the JSON key resource_type; the setter below carries the same name so
     * both refer to one property.
     */
    @JsonProperty("resource_type")
    @Required
    private String resourceType;

    @Required
    private String type;

    @Required
    private byte[] json;

    @Ignore
    private boolean exit;

    public Content() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        this.exit = false;
    }

    public static Content findByUuid(String uuid) {
        IResource resource = ResourceRepository.getInstance().getByUuid(uuid);
        if (resource instanceof Content){
            return (Content)resource;
        }
        return null;
    }

    @Override
    public String getCacheKey() {
        return realmGet$uuid();
    }

    public byte[] getJsonAsByte() throws IOException {
        return Decompressor.decompress(realmGet$json());
    }

    public String getResourceType() {
        return realmGet$resourceType();
    }

    public String getType() {
        return realmGet$type();
    }

    public ContentType getTypeAsEnum() {
        // A null type short-circuits to null instead of going to ContentType.fromValue; a caller
        // comparing against one ContentType then sees a mismatch.
        if (realmGet$type() == null) {
            return null;
        }
        return ContentType.fromValue(realmGet$type());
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

    public void setType(String type) {
        realmSet$type(type);
    }

    public boolean isExit() {
        return exit;
    }

    public void setExit(boolean exit) {
        this.exit = exit;
    }

    @JsonProperty("resource_type")
    public void setResourceType(String resourceType) {
        realmSet$resourceType(resourceType);
    }

    @Override
    public byte[] realmGet$json() {
        return json;
    }

    @Override
    public String realmGet$resourceType() {
        return resourceType;
    }

    @Override
    public String realmGet$type() {
        return type;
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
    public void realmSet$resourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    @Override
    public void realmSet$type(String type) {
        this.type = type;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }
}

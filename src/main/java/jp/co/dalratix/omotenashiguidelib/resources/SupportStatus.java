/*
 * Realm-persisted blob keyed by uuid whose JSON is stored as bytes and passed through Decompressor
 * on read; findByUuid fetches one through the shared ResourceRepository.
 */
package jp.co.dalratix.omotenashiguidelib.resources;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.IOException;

import jp.co.dalratix.omotenashiguidelib.ResourceRepository;
import jp.co.dalratix.omotenashiguidelib.utils.Decompressor;

public class SupportStatus extends RealmObject implements IResource {
    @PrimaryKey
    @Required
    private String uuid;

    @Required
    private byte[] json;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setJson(byte[] json) {
        this.json = json;
    }

    /**
     * Runs the stored bytes through Decompressor.decompress on every call, and an IOException from
     * it reaches the caller.
     */
    public byte[] getJsonAsByte() throws IOException {
        return Decompressor.decompress(this.json);
    }

    /**
     * Returns null when the repository returns null or a resource of another type, since
     * instanceof is false for null.
     */
    public static SupportStatus findByUuid(String uuid) {
        IResource resource = ResourceRepository.getInstance().getByUuid(uuid);
        if(resource instanceof SupportStatus) {
            return (SupportStatus) resource;
        }
        return null;
    }

    @Override
    public String getCacheKey() {
        return getUuid();
    }
}

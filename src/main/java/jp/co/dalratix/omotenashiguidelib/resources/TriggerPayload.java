/*
 * Realm-persisted JSON blob keyed by uuid and passed through Decompressor on read; get fetches the
 * stored payload from ResourceRepository with no conditions, taking whichever single record
 * findOne yields.
 */
package jp.co.dalratix.omotenashiguidelib.resources;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.IOException;
import java.util.HashMap;

import jp.co.dalratix.omotenashiguidelib.ResourceKind;
import jp.co.dalratix.omotenashiguidelib.ResourceRepository;
import jp.co.dalratix.omotenashiguidelib.utils.Decompressor;

public class TriggerPayload extends RealmObject implements IResource {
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
     * Decompresses on each call rather than keeping the result, and an IOException propagates to
     * the caller.
     */
    public byte[] getJsonAsByte() throws IOException {
        return Decompressor.decompress(this.json);
    }

    @Override
    public String getCacheKey() {
        return this.getUuid();
    }

    /**
     * The empty condition map puts no filter on the query; a null or non-TriggerPayload result
     * comes back as null.
     */
    public static TriggerPayload get() {
        IResource resource = ResourceRepository.getInstance().findOne(ResourceKind.TriggerPayload, new HashMap<String, String>());
        if(resource instanceof TriggerPayload) {
            return (TriggerPayload) resource;
        }
        return null;
    }
}

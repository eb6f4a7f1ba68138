/*
 * Realm-persisted record linking a content uuid and a channel uuid to a trigger code, filled from
 * JSON by Jackson through the snake_case names on its fields and setters.
 */
package jp.co.dalratix.omotenashiguidelib.resources;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class Routing extends RealmObject implements IResource {

    /**
     * Primary key; it carries no JsonProperty, so Jackson binds it from a JSON key named uuid by
     * default.
     */
    @PrimaryKey
    @Required
    private String uuid;

    @Required
    @JsonProperty("content_uuid")
    private String contentUuid;

    @Required
    @JsonProperty("channel_uuid")
    private String channelUuid;

    @Required
    @JsonProperty("trigger_code")
    private String triggerCode;

    @JsonProperty("channel_uuid")
    public void setChannelUuid(String channelUuid) {
        this.channelUuid = channelUuid;
    }

    public String getChannelUuid() {
        return this.channelUuid;
    }

    @JsonProperty("content_uuid")
    public void setContentUuid(String contentUuid) {
        this.contentUuid = contentUuid;
    }

    public String getContentUuid() {
        return this.contentUuid;
    }

    @JsonProperty("trigger_code")
    public void setTriggerCode(String triggerCode) {
        this.triggerCode = triggerCode;
    }

    public String getTriggerCode() {
        return this.triggerCode;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return this.uuid;
    }

    /**
     * Returns the trigger code, not the uuid primary key, so two routings with the same trigger
     * code yield the same cache key.
     */
    @Override
    public String getCacheKey() {
        return getTriggerCode();
    }
}

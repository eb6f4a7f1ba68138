/*
 * Immutable, serializable value for one theater content item, built by Jackson through the
 * annotated constructor from snake_case JSON keys. Identity is by value: equals and hashCode both
 * read all nine fields through their getters in the same order, so two instances built from the
 * same JSON compare equal and hash alike. The one accessor that does more than return a field is
 * getSequenceContent, which resolves sequenceUuid to a Content on each call instead of storing it.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;
import jp.co.dalratix.omotenashiguidelib.resources.Content;

public final class TheaterContentValue implements Serializable {

    private final String uuid;
    private final String type;
    private final String resourceType;
    private final String descriptionMode;
    /**
     * These three fields are LocalizableText objects, so equals and hashCode of this class depend
     * on LocalizableText's own equals and hashCode.
     */
    private final LocalizableText title;
    private final LocalizableText description;
    private final LocalizableText webUrl;
    private final String sequenceUuid;
    private final String audio;

    /**
     * Any argument may be null when its JSON key is absent; no field is checked or defaulted, and
     * a null is kept as is.
     */
    public TheaterContentValue(@JsonProperty("uuid") String uuid, @JsonProperty("type") String type,
                               @JsonProperty("resource_type") String resourceType, @JsonProperty("description_mode") String descriptionMode,
                               @JsonProperty("title") LocalizableText title, @JsonProperty("description") LocalizableText description,
                               @JsonProperty("web_url") LocalizableText webUrl, @JsonProperty("sequence_uuid") String sequenceUuid,
                               @JsonProperty("audio") String audio) {
        this.uuid = uuid;
        this.type = type;
        this.resourceType = resourceType;
        this.descriptionMode = descriptionMode;
        this.title = title;
        this.description = description;
        this.webUrl = webUrl;
        this.sequenceUuid = sequenceUuid;
        this.audio = audio;
    }

    /**
     * Returns true for the same reference and false for null or any object that is not a
     * TheaterContentValue. Otherwise it compares the fields one by one and stops at the first
     * mismatch.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof TheaterContentValue)) return false;
        final TheaterContentValue other = (TheaterContentValue) o;
        final Object this$uuid = this.getUuid();
        final Object other$uuid = other.getUuid();
        // Each field uses the same null-safe test: two nulls match, a null and a non-null differ,
        // and otherwise the field's own equals decides.
        if (this$uuid == null ? other$uuid != null : !this$uuid.equals(other$uuid)) return false;
        final Object this$type = this.getType();
        final Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        final Object this$resourceType = this.getResourceType();
        final Object other$resourceType = other.getResourceType();
        if (this$resourceType == null ? other$resourceType != null : !this$resourceType.equals(other$resourceType))
            return false;
        final Object this$descriptionMode = this.getDescriptionMode();
        final Object other$descriptionMode = other.getDescriptionMode();
        if (this$descriptionMode == null ? other$descriptionMode != null : !this$descriptionMode.equals(other$descriptionMode))
            return false;
        final Object this$title = this.getTitle();
        final Object other$title = other.getTitle();
        if (this$title == null ? other$title != null : !this$title.equals(other$title)) return false;
        final Object this$description = this.getDescription();
        final Object other$description = other.getDescription();
        if (this$description == null ? other$description != null : !this$description.equals(other$description))
            return false;
        final Object this$webUrl = this.getWebUrl();
        final Object other$webUrl = other.getWebUrl();
        if (this$webUrl == null ? other$webUrl != null : !this$webUrl.equals(other$webUrl)) return false;
        final Object this$sequenceUuid = this.getSequenceUuid();
        final Object other$sequenceUuid = other.getSequenceUuid();
        if (this$sequenceUuid == null ? other$sequenceUuid != null : !this$sequenceUuid.equals(other$sequenceUuid))
            return false;
        final Object this$audio = this.getAudio();
        final Object other$audio = other.getAudio();
        if (this$audio == null ? other$audio != null : !this$audio.equals(other$audio)) return false;
        return true;
    }

    public String getAudio() {
        return this.audio;
    }

    public LocalizableText getDescription() {
        return this.description;
    }

    public String getDescriptionMode() {
        return this.descriptionMode;
    }

    public String getResourceType() {
        return this.resourceType;
    }

    /**
     * Looks the content up again on every call, so the result follows whatever Content.findByUuid
     * returns at that moment; nothing is cached in this value.
     */
    public Content getSequenceContent() {
        return Content.findByUuid(sequenceUuid);
    }

    public String getSequenceUuid() {
        return this.sequenceUuid;
    }

    public LocalizableText getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public String getUuid() {
        return this.uuid;
    }

    public LocalizableText getWebUrl() {
        return this.webUrl;
    }

    /**
     * Folds the nine fields into one int by multiplying the running result by 59 before adding
     * each field's hash; int arithmetic wraps silently on overflow. With every field null, the
     * first two steps give 1*59+43 = 102, then 102*59+43 = 6061.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $uuid = this.getUuid();
        // A null field adds the fixed 43 instead of a hash, which keeps this consistent with
        // equals, where two nulls count as equal.
        result = result * PRIME + ($uuid == null ? 43 : $uuid.hashCode());
        final Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        final Object $resourceType = this.getResourceType();
        result = result * PRIME + ($resourceType == null ? 43 : $resourceType.hashCode());
        final Object $descriptionMode = this.getDescriptionMode();
        result = result * PRIME + ($descriptionMode == null ? 43 : $descriptionMode.hashCode());
        final Object $title = this.getTitle();
        result = result * PRIME + ($title == null ? 43 : $title.hashCode());
        final Object $description = this.getDescription();
        result = result * PRIME + ($description == null ? 43 : $description.hashCode());
        final Object $webUrl = this.getWebUrl();
        result = result * PRIME + ($webUrl == null ? 43 : $webUrl.hashCode());
        final Object $sequenceUuid = this.getSequenceUuid();
        result = result * PRIME + ($sequenceUuid == null ? 43 : $sequenceUuid.hashCode());
        final Object $audio = this.getAudio();
        result = result * PRIME + ($audio == null ? 43 : $audio.hashCode());
        return result;
    }

    /**
     * Lists all nine fields by name; title, description and webUrl print through LocalizableText's
     * toString, and null fields print as null.
     */
    @Override
    public String toString() {
        return "TheaterContentValue(uuid=" + this.getUuid() + ", type=" + this.getType() + ", resourceType=" + this.getResourceType() + ", descriptionMode=" + this.getDescriptionMode() + ", title=" + this.getTitle() + ", description=" + this.getDescription() + ", webUrl=" + this.getWebUrl() + ", sequenceUuid=" + this.getSequenceUuid() + ", audio=" + this.getAudio() + ")";
    }
}

/*
 * Builds a spot from a channel's JSON bytes and answers the ISpot queries over it. instantiate
 * hands the bytes to the shared Jackson ObjectMapper, which maps each JSON key through the private
 * annotated constructor, and then records the byte count. Category and support-status texts are
 * not stored: each call looks up the stored uuid in ChannelCategory or SupportStatus and wraps
 * what it finds. Any missing uuid, failed lookup or exception gives null. The icon is resolved the
 * same way through the ResourceRepository. equals and hashCode cover the uuid, every parsed field
 * and the byte size.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators;

import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;
import jp.co.dalratix.omotenashiguidelib.Logger2;
import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;
import jp.co.dalratix.omotenashiguidelib.ResourceRepository;
import jp.co.dalratix.omotenashiguidelib.assets.Faq;
import jp.co.dalratix.omotenashiguidelib.assets.FaqData;
import jp.co.dalratix.omotenashiguidelib.assets.Floorguide;
import jp.co.dalratix.omotenashiguidelib.assets.FreeLink;
import jp.co.dalratix.omotenashiguidelib.assets.Wifi;
import jp.co.dalratix.omotenashiguidelib.contents.IAsset;
import jp.co.dalratix.omotenashiguidelib.contents.IFaq;
import jp.co.dalratix.omotenashiguidelib.contents.IFloorguide;
import jp.co.dalratix.omotenashiguidelib.contents.IFreeLink;
import jp.co.dalratix.omotenashiguidelib.contents.ISpot;
import jp.co.dalratix.omotenashiguidelib.contents.IWifi;
import jp.co.dalratix.omotenashiguidelib.resources.Asset;
import jp.co.dalratix.omotenashiguidelib.resources.Channel;
import jp.co.dalratix.omotenashiguidelib.resources.ChannelCategory;
import jp.co.dalratix.omotenashiguidelib.resources.IResource;
import jp.co.dalratix.omotenashiguidelib.resources.SupportStatus;

import lombok.Getter;

public class SpotDecorator extends ResourceDecorator implements ISpot, Serializable {

    LocalizableText title;
    String icon;
    /**
     * Annotated here as well as on the constructor parameter, so Jackson links the snake_case key
     * to this field.
     */
    @JsonProperty("auto_checkin") boolean autoCheckin;
    IFloorguide floorguide;
    IWifi wifi;
    IFaq faq;
    /**
     * Kept as the raw string; getWebUrl parses it into a Uri on each call.
     */
    @JsonProperty("web_url") private final String webUrl;
    /**
     * Boxed, so a spot whose JSON lacks coordinates can hold null instead of 0.0.
     */
    @JsonProperty("geo_latitude") @Getter public Double geoLatitude;
    @JsonProperty("geo_longitude") @Getter public Double geoLongitude;
    @Getter private final String categoryUuid;
    @Getter private final LocalizableText localizableAddress;
    @Getter private final Boolean displayRefuge;
    @Getter private final String defaultContentTriggerCode;
    @Getter private final List<? extends IFreeLink> freeLinks;
    /**
     * No getter; it is read only by getSupportStatus and by equals and hashCode.
     */
    private final String supportStatusUuid;
    @Getter private final boolean typeGEnabled;

    /**
     * Set only by instantiate after parsing, so it stays 0 for an instance built any other way; it
     * takes part in equals and hashCode.
     */
    private long jsonByteSize;

    /**
     * Jackson creator for the spot JSON; each parameter takes the value of the key named in its
     * annotation.
     */
    @SuppressWarnings({"ConstructorWithTooManyParameters", "SuppressionAnnotation"})
    private SpotDecorator(
            @JsonProperty("uuid") final String uuid,
            @JsonProperty("title") final LocalizableText title,
            @JsonProperty("icon") final String icon,
            @JsonProperty("auto_checkin") final boolean autoCheckin,
            @JsonProperty("floorguide") final Floorguide floorguide,
            @JsonProperty("wifi") final Wifi wifi,
            @JsonProperty("faq") final List<FaqData> faqs,
            @JsonProperty("web_url") final String webUrl,
            @JsonProperty("geo_latitude") final Double geoLatitude,
            @JsonProperty("geo_longitude") final Double geoLongitude,
            @JsonProperty("category_uuid") final String categoryUuid,
            @JsonProperty("address") final LocalizableText localizableAddress,
            @JsonProperty("display_refuge") final Boolean displayRefuge,
            @JsonProperty("support_status_uuid") final String supportStatusUuid,
            @JsonProperty("free_link") final List<FreeLink> freeLinks,
            @JsonProperty("default_content_trigger_code") final String defaultContentTriggerCode,
            @JsonProperty("type_g_enabled") final Boolean typeGEnabled) {

        super(uuid);

        this.title = title;
        this.icon = icon;
        this.autoCheckin = autoCheckin;
        this.floorguide = floorguide;
        this.wifi = wifi;
        // A Faq is built even when the faq key is absent, so getFaq never returns null.
        this.faq = new Faq(faqs);
        this.webUrl = webUrl;
        this.geoLatitude = geoLatitude;
        this.geoLongitude = geoLongitude;
        this.categoryUuid = categoryUuid;
        this.localizableAddress = localizableAddress;
        // An absent display_refuge becomes false, so getDisplayRefuge never returns null.
        this.displayRefuge = (displayRefuge != null) ? displayRefuge : false;
        this.supportStatusUuid = supportStatusUuid;
        this.freeLinks = freeLinks;
        this.defaultContentTriggerCode = defaultContentTriggerCode;
        // The Boolean parameter lets a missing key arrive as null, which is turned into false for
        // the primitive field.
        this.typeGEnabled = (typeGEnabled != null) ? typeGEnabled : false;
    }

    /**
     * Returns null after logging when the bytes cannot be read or mapped, so callers must check
     * for null.
     */
    public static SpotDecorator instantiate(final Channel channel) {
        try {
            final byte[] json = channel.getJsonAsByte();
            final SpotDecorator spot = OmotenashiGuide.objectMapper.readValue(json, SpotDecorator.class);
            // Length of the raw JSON bytes: a 2,048-byte document gives 2048.
            spot.jsonByteSize = json.length;
            return spot;
        }
        catch (final IOException e) {
            Logger2.exception(e);
            return null;
        }
    }

    @Override
    public LocalizableText getCategoryText() {
        final SpotCategoryDecorator cat = getSpotCategory();
        return cat != null ? cat.getLocalizableText() : null;
    }

    public Uri getWebUrl() {
        // Null when the JSON had no web_url.
        return webUrl != null ? Uri.parse(webUrl) : null;
    }

    @Override
    public IAsset getIconAsset() {
        final String uuid = getIcon();
        if (uuid == null) {
            return null;
        }

        final IResource resource = ResourceRepository.getInstance().getByUuid(uuid);
        if (resource == null) {
            return null;
        }

        // The cast expects the uuid to name an Asset resource.
        final Asset asset = (Asset) resource;
        return AssetDecorator.instantiate(asset);
    }

    @Override
    public LocalizableText getSupportStatusText() {
        final SupportStatusDecorator supportStatus = getSupportStatus();
        return supportStatus != null ? supportStatus.getLocalizableText() : null;
    }

    @SuppressWarnings("LawOfDemeter") public boolean isAutoCheckin() {
        return autoCheckin;
    }

    @Override
    public LocalizableText getTitle() {
        return title;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public IFloorguide getFloorguide() {
        return floorguide;
    }

    @Override
    public IWifi getWifi() {
        return wifi;
    }

    @Override
    public IFaq getFaq() {
        return faq;
    }

    @Override
    public long getJsonByteSize() {
        return jsonByteSize;
    }

    private SpotCategoryDecorator getSpotCategory() {
        // With no category uuid, nothing is looked up and nothing is logged.
        if (categoryUuid == null) {
            return null;
        }

        try {
            final ChannelCategory channelCategory = ChannelCategory.findByUuid(categoryUuid);
            if (channelCategory == null) {
                Logger2.warn(categoryUuid + " not found from ChannelCategory");
                return null;
            }
            return new SpotCategoryDecorator(channelCategory);
        }
        catch (final Exception e) {
            Logger2.exception(e);
            return null;
        }
    }

    private SupportStatusDecorator getSupportStatus() {
        // Works the same way as getSpotCategory, but against SupportStatus.
        if (supportStatusUuid == null) {
            return null;
        }

        try {
            final SupportStatus supportStatus = SupportStatus.findByUuid(supportStatusUuid);
            if (supportStatus == null) {
                Logger2.warn(supportStatusUuid + " not found from SupportStatus");
                return null;
            }
            return new SupportStatusDecorator(supportStatus);
        }
        catch (final Exception e) {
            Logger2.exception(e);
            return null;
        }
    }

    /**
     * equals calls other.canEqual(this), so a subclass that overrides this can keep its instances
     * unequal to plain spots while equality stays symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SpotDecorator;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof SpotDecorator)) {
            return false;
        }
        final SpotDecorator other = (SpotDecorator) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (!Objects.equals(getUuid(), other.getUuid())) {
            return false;
        }
        // getWebUrl is compared as parsed Uri objects. supportStatusUuid is compared through the
        // field because it has no getter.
        return isAutoCheckin() == other.isAutoCheckin()
                && isTypeGEnabled() == other.isTypeGEnabled()
                && getJsonByteSize() == other.getJsonByteSize()
                && Objects.equals(getGeoLatitude(), other.getGeoLatitude())
                && Objects.equals(getGeoLongitude(), other.getGeoLongitude())
                && Objects.equals(getDisplayRefuge(), other.getDisplayRefuge())
                && Objects.equals(getTitle(), other.getTitle())
                && Objects.equals(getIcon(), other.getIcon())
                && Objects.equals(getFloorguide(), other.getFloorguide())
                && Objects.equals(getWifi(), other.getWifi())
                && Objects.equals(getFaq(), other.getFaq())
                && Objects.equals(getWebUrl(), other.getWebUrl())
                && Objects.equals(getCategoryUuid(), other.getCategoryUuid())
                && Objects.equals(getLocalizableAddress(), other.getLocalizableAddress())
                && Objects.equals(supportStatusUuid, other.supportStatusUuid)
                && Objects.equals(getFreeLinks(), other.getFreeLinks())
                && Objects.equals(getDefaultContentTriggerCode(), other.getDefaultContentTriggerCode());
    }

    @Override
    public int hashCode() {
        // Starts from the uuid's hash, then for each field multiplies by 59 and adds that field's
        // hash; int overflow just wraps. For example, a null uuid gives 43, and autoCheckin true
        // then makes 43*59+79 = 2616.
        final int prime = 59;
        int result = hashOrDefault(getUuid());
        // Booleans add 79 for true and 97 for false.
        result = result * prime + (isAutoCheckin() ? 79 : 97);
        result = result * prime + (isTypeGEnabled() ? 79 : 97);
        final long byteSize = getJsonByteSize();
        // Folds the long into an int by XORing its upper and lower 32 bits, as Long.hashCode does;
        // a size of 2048 adds 2048.
        result = result * prime + (int) (byteSize ^ (byteSize >>> 32));
        result = result * prime + hashOrDefault(getGeoLatitude());
        result = result * prime + hashOrDefault(getGeoLongitude());
        result = result * prime + hashOrDefault(getDisplayRefuge());
        result = result * prime + hashOrDefault(getTitle());
        result = result * prime + hashOrDefault(getIcon());
        result = result * prime + hashOrDefault(getFloorguide());
        result = result * prime + hashOrDefault(getWifi());
        result = result * prime + hashOrDefault(getFaq());
        result = result * prime + hashOrDefault(getWebUrl());
        result = result * prime + hashOrDefault(getCategoryUuid());
        result = result * prime + hashOrDefault(getLocalizableAddress());
        result = result * prime + hashOrDefault(supportStatusUuid);
        result = result * prime + hashOrDefault(getFreeLinks());
        result = result * prime + hashOrDefault(getDefaultContentTriggerCode());
        return result;
    }

    // null values contribute 43 to the hash
    private static int hashOrDefault(final Object value) {
        return value == null ? 43 : value.hashCode();
    }
}

/*
 * Holds the app configuration bound from JSON and decides whether a pairing of content and spot
 * may be used. allowContentWithSpot passes the pairing to Whitelists, which checks the spot uuid
 * against Spots and then the content uuid and type against Contents. A null at any level means no
 * restriction at that level, while a present but empty list rejects everything. All fields are
 * final and are set only through package-private constructors, so instances come from JSON
 * binding, from createDefault or from code in this package. equals and hashCode cover every field,
 * nesting through the inner classes.
 */
package jp.co.dalratix.omotenashiguidelib.service;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import jp.co.dalratix.omotenashiguidelib.model.ContentSpot;
import jp.co.dalratix.omotenashiguidelib.resources.Content;

public final class AppConfig {
    /**
     * Used only by createDefault; JSON-bound configs get their name and uuid from the data
     * instead.
     */
    private static final String DEFAULT_NAME = "AppConfig";
    private static final String DEFAULT_UUID = "Uuid";

    /**
     * The config stores the raw sdktype string, and getSdkTypeEnum converts it on demand, so these
     * constant names must match the JSON value exactly, including case.
     */
    public enum SdkType {
        basic, meta
    }

    private final String name;
    private final String uuid;
    private final Whitelists whitelists;
    /**
     * Raw value of the JSON key sdktype. It is kept as a String, so any string binds here, and
     * only getSdkTypeEnum rejects unknown values.
     */
    private final String sdkType;

    AppConfig(
            @JsonProperty("name") String name,
            @JsonProperty("uuid") String uuid,
            @JsonProperty("whitelists") Whitelists whitelists,
            @JsonProperty("sdktype") String sdkType) {
        super();
        this.name = name;
        this.uuid = uuid;
        this.whitelists = whitelists;
        this.sdkType = sdkType;
    }

    /**
     * No whitelists, so allowContentWithSpot lets every pairing through; sdkType is the enum name
     * "basic", so getSdkTypeEnum returns SdkType.basic.
     */
    public static AppConfig createDefault() {
        return new AppConfig(DEFAULT_NAME, DEFAULT_UUID, null, SdkType.basic.name());
    }

    /**
     * Null whitelists means no filtering: true is returned before contentSpot is touched, so even
     * a null contentSpot passes. Otherwise the decision belongs entirely to
     * Whitelists.allowContentWithSpot.
     */
    public boolean allowContentWithSpot(ContentSpot contentSpot) {
        if (whitelists == null) {
            return true;
        }
        return this.whitelists.allowContentWithSpot(contentSpot);
    }

    /**
     * Compares name, uuid, whitelists and sdkType in that order and returns false at the first
     * difference; two nulls count as equal. sdkType is compared as a string, so "basic" and
     * "Basic" differ.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AppConfig)) return false;
        final AppConfig other = (AppConfig) o;
        final Object this$name = this.getName();
        final Object other$name = other.getName();
        if (this$name == null ? other$name != null : !this$name.equals(other$name))
            return false;
        final Object this$uuid = this.getUuid();
        final Object other$uuid = other.getUuid();
        if (this$uuid == null ? other$uuid != null : !this$uuid.equals(other$uuid))
            return false;
        final Object this$whitelists = this.getWhitelists();
        final Object other$whitelists = other.getWhitelists();
        if (this$whitelists == null ? other$whitelists != null : !this$whitelists.equals(other$whitelists))
            return false;
        final Object this$sdkType = this.getSdkType();
        final Object other$sdkType = other.getSdkType();
        if (this$sdkType == null ? other$sdkType != null : !this$sdkType.equals(other$sdkType))
            return false;
        return true;
    }

    public String getName() {
        return this.name;
    }

    public String getSdkType() {
        return this.sdkType;
    }

    /**
     * Enum.valueOf needs an exact, case-sensitive name. "meta" gives SdkType.meta, any other
     * string such as "Meta" throws IllegalArgumentException, and a null sdkType throws
     * NullPointerException.
     */
    public SdkType getSdkTypeEnum() {
        return SdkType.valueOf(this.sdkType);
    }

    public String getUuid() {
        return this.uuid;
    }

    public Whitelists getWhitelists() {
        return this.whitelists;
    }

    /**
     * Folds each field in as result * 59 + fieldHash, using 43 for a null field. With all four
     * fields null the steps are 102, 6061, 357642 and then 21100921; int overflow wraps silently.
     * It uses the same fields as equals, so equal configs hash alike.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $name = this.getName();
        result = result * PRIME + ($name == null ? 43 : $name.hashCode());
        final Object $uuid = this.getUuid();
        result = result * PRIME + ($uuid == null ? 43 : $uuid.hashCode());
        final Object $whitelists = this.getWhitelists();
        result = result * PRIME + ($whitelists == null ? 43 : $whitelists.hashCode());
        final Object $sdkType = this.getSdkType();
        result = result * PRIME + ($sdkType == null ? 43 : $sdkType.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "AppConfig(name=" + this.getName() + ", uuid=" + this.getUuid() + ", whitelists=" + this.getWhitelists() + ", sdkType=" + this.getSdkType() + ")";
    }

    /**
     * Spot whitelist: a null uuid list allows every spot, otherwise only spots whose uuid appears
     * in the list.
     */
    public static final class Spots {
        private final List<String> uuid;

        Spots(@JsonProperty("uuid") List<String> uuid) {
            super();
            this.uuid = uuid;
        }

        /**
         * Linear scan that stops at the first exact, case-sensitive match. With the list [A, B],
         * spot A is allowed and C is rejected. An empty list rejects every spot because the loop
         * never sets match, and a null spotUuid never matches a non-null list.
         */
        private boolean allowSpot(String spotUuid) {
            if (this.uuid == null) return true;

            final List<String> uuids = this.uuid;
            boolean match = false;
            for (String allowedSpotUuid : uuids) {
                if (allowedSpotUuid.equals(spotUuid)) {
                    match = true;
                    break;
                }
            }

            return match;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof Spots)) return false;
            final Spots other = (Spots) o;
            final Object this$uuid = this.getUuid();
            final Object other$uuid = other.getUuid();
            if (this$uuid == null ? other$uuid != null : !this$uuid.equals(other$uuid))
                return false;
            return true;
        }

        public List<String> getUuid() {
            return this.uuid;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $uuid = this.getUuid();
            result = result * PRIME + ($uuid == null ? 43 : $uuid.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "AppConfig.Spots(uuid=" + this.getUuid() + ")";
        }
    }

    /**
     * Content whitelist with two independent filters, uuid and type; a content must pass each
     * filter that is non-null.
     */
    public static final class Contents {
        private final List<String> type;
        private final List<String> uuid;

        Contents(@JsonProperty("type") List<String> type,
                 @JsonProperty("uuid") List<String> uuid) {
            super();
            this.type = type;
            this.uuid = uuid;
        }

        /**
         * Checks uuid first and returns false on a miss without looking at type. Then a null type
         * list accepts, otherwise the content's type must appear in it. With uuid [U1] and type
         * [T1]: (U1, T1) passes, (U1, T2) fails on type, and (U2, T1) fails on uuid.
         */
        private boolean allowContent(Content content) {
            if (this.uuid != null) {
                // uuidが設定されている
                String uuid = content.getUuid();
                boolean match = false;
                for (String allowedUUID : this.uuid) {
                    if (allowedUUID.equals(uuid)) {
                        match = true;
                        break;
                    }
                }

                if (!match) {
                    // uuid不一致
                    return false;
                }
            }

            if (this.type == null) {
                return true;
            }

            // typeが設定されている
            String type = content.getType();
            boolean match = false;
            for (String allowedType : this.type) {
                if (allowedType.equals(type)) {
                    match = true;
                    break;
                }
            }

            return match;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof Contents)) return false;
            final Contents other = (Contents) o;
            final Object this$type = this.getType();
            final Object other$type = other.getType();
            if (this$type == null ? other$type != null : !this$type.equals(other$type))
                return false;
            final Object this$uuid = this.getUuid();
            final Object other$uuid = other.getUuid();
            if (this$uuid == null ? other$uuid != null : !this$uuid.equals(other$uuid))
                return false;
            return true;
        }

        public List<String> getType() {
            return this.type;
        }

        public List<String> getUuid() {
            return this.uuid;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $type = this.getType();
            result = result * PRIME + ($type == null ? 43 : $type.hashCode());
            final Object $uuid = this.getUuid();
            result = result * PRIME + ($uuid == null ? 43 : $uuid.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "AppConfig.Contents(type=" + this.getType() + ", uuid=" + this.getUuid() + ")";
        }
    }

    /**
     * Combines the spot and content filters; either may be null, which leaves that side
     * unrestricted.
     */
    public static final class Whitelists {
        private final Spots spots;
        private final Contents contents;

        Whitelists(@JsonProperty("spots") Spots spots,
                   @JsonProperty("contents") Contents contents) {
            super();
            this.spots = spots;
            this.contents = contents;
        }

        /**
         * The spot check runs first and short-circuits to false, so the contents check is reached
         * only when the spot is allowed or spots is null. Because of the && order, getSpot() is
         * never called when spots is null.
         */
        private boolean allowContentWithSpot(ContentSpot contentSpot) {
            if (this.spots != null && !this.spots.allowSpot(contentSpot.getSpot().getUuid())) {
                // スポットがホワイトリストに入っていない場合、許可しない
                return false;
            }

            if (this.contents == null) {
                // コンテンツ制限がない場合、許可
                return true;
            }

            // スポット制限OK+コンテンツ制限あり
            Content content = contentSpot.getContent();
            return contents.allowContent(content);
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof Whitelists)) return false;
            final Whitelists other = (Whitelists) o;
            final Object this$spots = this.getSpots();
            final Object other$spots = other.getSpots();
            if (this$spots == null ? other$spots != null : !this$spots.equals(other$spots))
                return false;
            final Object this$contents = this.getContents();
            final Object other$contents = other.getContents();
            if (this$contents == null ? other$contents != null : !this$contents.equals(other$contents)) return false;
            return true;
        }

        public Contents getContents() {
            return this.contents;
        }

        public Spots getSpots() {
            return this.spots;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $spots = this.getSpots();
            result = result * PRIME + ($spots == null ? 43 : $spots.hashCode());
            final Object $contents = this.getContents();
            result = result * PRIME + ($contents == null ? 43 : $contents.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "AppConfig.Whitelists(spots=" + this.getSpots() + ", contents=" + this.getContents() + ")";
        }
    }


}

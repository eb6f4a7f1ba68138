/*
 * Models the info.json manifest of an on-demand archive as a list of Resource entries, each with
 * type, filename, size, timestamp and hash. OnDemandSyncOperation parses it with the shared object
 * mapper and saves each entry's name, type, size, timestamp and hash through ResourceVersion.
 * getName derives the stored name from the filename according to the type: a "resource" loses its
 * extension and an "asset" keeps the full filename. The type stays a raw string until
 * getTypeAsEnum or getName converts it. equals and hashCode cover every field, and two nulls count
 * as equal.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.apache.commons.io.FilenameUtils;

final class OnDemandInfo {

    /**
     * The list is stored as bound from the "resources" key and is not copied.
     */
    private final List<Resource> resources;

    OnDemandInfo(@JsonProperty("resources") List<Resource> resources) {
        this.resources = resources;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof OnDemandInfo)) return false;
        OnDemandInfo other = (OnDemandInfo) o;
        Object this$resources = this.getResources();
        Object other$resources = other.getResources();
        return this$resources == null ? other$resources == null :
            this$resources.equals(other$resources);
    }

    public List<Resource> getResources() {
        return this.resources;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $resources = this.getResources();
        result = result * PRIME + ($resources == null ? 43 : $resources.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "OnDemandInfo(resources=" + this.getResources() + ")";
    }

    /**
     * One manifest entry; OnDemandSyncOperation uses instances only to record versions and never
     * to find archive entries.
     */
    static final class Resource {

        /**
         * リソース情報の種類を表す。{@code resource}はリソース、{@code asset}はアセットを表す。
         */
        enum Type {
            /**
             * The constants are lowercase so that Type.valueOf matches the JSON strings "resource"
             * and "asset" exactly.
             */
            resource,
            asset,
        }

        /**
         * The type is kept as a string, so an unknown value is only rejected when getTypeAsEnum or
         * getName is called.
         */
        private final String type;
        private final String filename;
        private final int size;
        private final String timestamp;
        private final String hash;

        Resource(@JsonProperty("type") String type,
                 @JsonProperty("filename") String filename,
                 @JsonProperty("size") int size,
                 @JsonProperty("timestamp") String timestamp,
                 @JsonProperty("hash") String hash) {
            this.type = type;
            this.filename = filename;
            this.size = size;
            this.timestamp = timestamp;
            this.hash = hash;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof Resource)) return false;
            Resource other = (Resource) o;
            // The primitive size is compared first, before the null-safe comparisons of the string
            // fields.
            if (this.getSize() != other.getSize()) return false;
            Object this$type = this.getType();
            Object other$type = other.getType();
            if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
            Object this$filename = this.getFilename();
            Object other$filename = other.getFilename();
            if (this$filename == null ? other$filename != null : !this$filename.equals(other$filename)) return false;
            Object this$timestamp = this.getTimestamp();
            Object other$timestamp = other.getTimestamp();
            if (this$timestamp == null ? other$timestamp != null : !this$timestamp.equals(other$timestamp)) return false;
            Object this$hash = this.getHash();
            Object other$hash = other.getHash();
            return this$hash == null ? other$hash == null : this$hash.equals(other$hash);
        }

        /**
         * このリソースのファイル名を返します。
         *
         * @return ファイル名。
         */
        public String getFilename() {
            return this.filename;
        }

        /**
         * このリソースのハッシュ値を返します。
         *
         * @return リソースのハッシュ値。
         */
        public String getHash () {
            return this.hash;
        }

        /**
         * リソース/アセットの名前を返します。
         *
         * @return 種類が{@code resource}の場合は拡張子を除いたファイル名、
         *         {@code asset}の場合はファイル名そのもの。
         */
        String getName () {
            // The switch runs on the enum, so an unknown or null type string throws from
            // Type.valueOf before any case is chosen.
            switch (getTypeAsEnum()) {
                case resource:
                    // FilenameUtils.removeExtension drops only the last extension, for example
                    // "strings.json" becomes "strings" and "a.b.json" becomes "a.b".
                    return FilenameUtils.removeExtension(filename);
                case asset:
                    // An asset keeps its extension, so "logo.png" stays "logo.png".
                    return filename;
                // If a constant is added to Type without a case here, getName throws for that
                // type.
                default:  // ここに到達することはありえない
                    throw new RuntimeException();
            }
        }

        /**
         * このリソースのデータサイズを返します。
         *
         * @return データサイズ。
         */
        public int getSize () {
            return this.size;
        }

        /**
         * このリソースのタイムスタンプを返します。
         *
         * @return タイムスタンプ。
         */
        public String getTimestamp () {
            return this.timestamp;
        }

        /**
         * このリソースの種類を表す文字列を、対応する{@code Type}に変換して返します。
         *
         * @return {@code Type}型。
         */
        Type getTypeAsEnum() {
            // Enum.valueOf is case-sensitive: "Resource" throws IllegalArgumentException, and a
            // null type throws NullPointerException.
            return Type.valueOf(this.type);
        }

        /**
         * このインスタンスに対するハッシュコードを返します。
         *
         * @return ハッシュコード
         */
        @Override
        public int hashCode () {
            final int PRIME = 59;
            int result = 1;
            // The size is added directly as an int; only the object fields use 43 for null.
            result = result * PRIME + this.getSize();
            Object $type = this.getType();
            result = result * PRIME + ($type == null ? 43 : $type.hashCode());
            Object $filename = this.getFilename();
            result = result * PRIME + ($filename == null ? 43 : $filename.hashCode());
            Object $timestamp = this.getTimestamp();
            result = result * PRIME + ($timestamp == null ? 43 : $timestamp.hashCode());
            Object $hash = this.getHash();
            result = result * PRIME + ($hash == null ? 43 : $hash.hashCode());
            return result;
        }

        /**
         * このインスタンスを文字列表記に変換します。
         *
         * @return このインスタンスの文字列表記。
         */
        @Override
        public String toString () {
            // Every field is printed, including size as a number and any null as "null".
            return "OnDemandInfo.Resource(type=" + this.getType() + ", filename=" + this
                .getFilename() + ", size=" + this.getSize() + ", timestamp=" + this.getTimestamp() +
                ", hash=" + this.getHash() + ")";
        }

        /**
         * このリソースの種類を文字列表記で返します。
         *
         * @return リソースの種類を表す文字列。
         */
        public String getType () {
            return this.type;
        }
    }
}

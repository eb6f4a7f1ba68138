/*
 * Holds the on-demand API reply, which Jackson builds through the annotated constructors. Each
 * File gives a resource's uuid, server timestamp, download URL and size. OmotenashiGuideService
 * compares each timestamp with the local ResourceVersion and turns newer entries into
 * OnDemandSyncOperation objects from the url and size. Both types compare and hash by value over
 * all their fields.
 */
package jp.co.dalratix.omotenashiguidelib.service;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public final class OnDemandResult {
    /**
     * Read as the "files" property and iterated directly by getResourcesSync for each batch
     * response.
     */
    private final List<File> files;

    OnDemandResult(@JsonProperty("files") List<File> files) {
        this.files = files;
    }

    public static final class File {
        private final String uuid;
        /**
         * Kept as a String and compared by string order against the local ResourceVersion
         * timestamp.
         */
        private final String timestamp;
        private final String url;
        /**
         * Byte size passed with the URL into OnDemandSyncOperation.
         */
        private final long size;

        File(@JsonProperty("uuid") String uuid, @JsonProperty("timestamp") String timestamp, @JsonProperty("url") String url, @JsonProperty("size") long size) {
            this.uuid = uuid;
            this.timestamp = timestamp;
            this.url = url;
            this.size = size;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof File)) return false;
            final File other = (File) o;
            // The primitive size is compared first, before the null-safe checks on the String
            // fields.
            if (this.getSize() != other.getSize()) return false;
            final Object this$uuid = this.getUuid();
            final Object other$uuid = other.getUuid();
            if (this$uuid == null ? other$uuid != null : !this$uuid.equals(other$uuid)) return false;
            final Object this$timestamp = this.getTimestamp();
            final Object other$timestamp = other.getTimestamp();
            if (this$timestamp == null ? other$timestamp != null : !this$timestamp.equals(other$timestamp))
                return false;
            final Object this$url = this.getUrl();
            final Object other$url = other.getUrl();
            if (this$url == null ? other$url != null : !this$url.equals(other$url)) return false;
            return true;
        }

        public long getSize() {
            return this.size;
        }

        public String getTimestamp() {
            return this.timestamp;
        }

        public String getUrl() {
            return this.url;
        }

        public String getUuid() {
            return this.uuid;
        }

        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final long $size = this.getSize();
            // Folds the long into an int by XOR of its high and low halves: size 5 contributes 5,
            // and size 2^32 contributes 1.
            result = result * PRIME + (int) ($size >>> 32 ^ $size);
            final Object $uuid = this.getUuid();
            result = result * PRIME + ($uuid == null ? 43 : $uuid.hashCode());
            final Object $timestamp = this.getTimestamp();
            result = result * PRIME + ($timestamp == null ? 43 : $timestamp.hashCode());
            final Object $url = this.getUrl();
            result = result * PRIME + ($url == null ? 43 : $url.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "OnDemandResult.File(uuid=" + this.getUuid() + ", timestamp=" + this.getTimestamp() + ", url=" + this.getUrl() + ", size=" + this.getSize() + ")";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof OnDemandResult)) return false;
        final OnDemandResult other = (OnDemandResult) o;
        final Object this$files = this.getFiles();
        final Object other$files = other.getFiles();
        // Files lists match only when they hold equal File entries in the same order.
        if (this$files == null ? other$files != null : !this$files.equals(other$files)) return false;
        return true;
    }

    public List<File> getFiles() {
        return this.files;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $files = this.getFiles();
        result = result * PRIME + ($files == null ? 43 : $files.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "OnDemandResult(files=" + this.getFiles() + ")";
    }
}

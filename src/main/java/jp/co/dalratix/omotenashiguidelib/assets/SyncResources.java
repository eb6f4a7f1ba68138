/*
 * Jackson binding for a sync manifest: a "resources" list, each entry describing one resource or
 * asset file. An entry carries its path, an update kind of add, replace or delete, a size, a
 * timestamp, and its new and old hashes. Lombok generates getters, equals, hashCode and toString.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import lombok.Value;

@Getter
@ToString
@EqualsAndHashCode
final class SyncResources {

    private final List<Resource> resources;

    SyncResources(@JsonProperty("resources")List<Resource> resources) {
        this.resources = resources;
    }

    @Value
    static class Resource {

        private final String type;

        private final String name;

        private final String path;

        private final String updateType;

        private final int size;

        private final String timestamp;

        private final String hash;

        private final String oldHash;

        Resource(@JsonProperty("type")String type,
                 @JsonProperty("name")String name,
                 @JsonProperty("path")String path,
                 @JsonProperty("update_type")String updateType,
                 @JsonProperty("size")int size,
                 @JsonProperty("timestamp")String timestamp,
                 @JsonProperty("hash")String hash,
                 @JsonProperty("old_hash")String oldHash) {
            this.type = type;
            this.name = name;
            this.path = path;
            this.updateType = updateType;
            this.size = size;
            this.timestamp = timestamp;
            this.hash = hash;
            this.oldHash = oldHash;
        }

        /**
         * Enum.valueOf needs an exact match with the lowercase constant names; any other string
         * throws IllegalArgumentException and null throws NullPointerException.
         */
        Type getTypeAsEnum() {
            return Type.valueOf(type);
        }

        UpdateType getUpdateTypeAsEnum() {
            return UpdateType.valueOf(updateType);
        }

        /**
         * For a resource the name is the UUID. For an asset it is the second-to-last "/" segment,
         * e.g. "assets/1234/img.png" gives "1234". A name with no "/" throws
         * ArrayIndexOutOfBoundsException.
         */
        String getUuid() {
            switch (getTypeAsEnum()) {
                case resource:
                    return name;
                case asset:
                    String[] nameArray = name.split("/");
                    return nameArray[nameArray.length - 2];
                default:
                    throw new RuntimeException();
            }
        }
    }

    enum Type {
        resource, asset

    }

    enum UpdateType {
        add, replace, delete
    }
}

/*
 * Jackson binding for an update manifest: an "updates" list in which each entry names a group and
 * lists its available versions. Each version pairs a version string with a path. Lombok generates
 * the accessors, equality and toString, and all fields are set only through the annotated
 * constructors.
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
final class SyncUpdates {

    private final List<Update> updates;

    SyncUpdates(@JsonProperty("updates")List<Update> updates) {
        this.updates = updates;
    }

    @Value
    static class Update {

        private final String group;

        private final List<Version> versions;

        Update(@JsonProperty("group")String group,
               @JsonProperty("versions")List<Version> versions) {
            this.group = group;
            this.versions = versions;
        }
    }

    /**
     * Both fields are kept as plain strings from the JSON; the version text is never parsed or
     * compared here.
     */
    @Value
    static class Version {

        private final String version;

        private final String path;

        Version(@JsonProperty("version")String version,
                @JsonProperty("path")String path) {
            this.version = version;
            this.path = path;
        }
    }
}

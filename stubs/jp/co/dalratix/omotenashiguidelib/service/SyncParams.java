// Stand-in for the guide SDK's missing sync request body: the groups asked for and the versions held.
package jp.co.dalratix.omotenashiguidelib.service;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import jp.co.dalratix.omotenashiguidelib.resources.UpdateGroupVersion;

public class SyncParams {
    public static class Version {
        @JsonProperty("group") public final String group;
        @JsonProperty("version") public final String version;

        public Version(String group, String version) {
            this.group = group;
            this.version = version;
        }
    }

    @JsonProperty("group_ids") public final List<String> groupIds;
    @JsonProperty("versions") public final List<Version> versions;

    public SyncParams(List<String> groupIds, List<Version> versions) {
        this.groupIds = groupIds;
        this.versions = versions;
    }

    public static List<Version> getVersionList(List<UpdateGroupVersion> groupVersions) {
        List<Version> list = new ArrayList<>();
        if (groupVersions == null) return list;
        for (UpdateGroupVersion v : groupVersions) list.add(new Version(v.getName(), v.getVersion()));
        return list;
    }
}

// Stand-in for the guide SDK's missing sync reply ({snapshot:{url,size}, files:[{url,size}], app_config}).
package jp.co.dalratix.omotenashiguidelib.service;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class SyncResult {
    public static class Snapshot {
        private final String url;
        private final long size;

        public Snapshot(@JsonProperty("url") String url, @JsonProperty("size") long size) {
            this.url = url;
            this.size = size;
        }

        public String getUrl() { return url; }
        public long getSize() { return size; }
    }

    public static class File {
        private final String url;
        private final long size;

        public File(@JsonProperty("url") String url, @JsonProperty("size") long size) {
            this.url = url;
            this.size = size;
        }

        public String getUrl() { return url; }
        public long getSize() { return size; }
    }

    private final Snapshot snapshot;
    private final List<File> files;
    private final AppConfig appConfig;

    public SyncResult(@JsonProperty("snapshot") Snapshot snapshot, @JsonProperty("files") List<File> files,
                      @JsonProperty("app_config") AppConfig appConfig) {
        this.snapshot = snapshot;
        this.files = files;
        this.appConfig = appConfig;
    }

    public Snapshot getSnapshot() { return snapshot; }
    public List<File> getFiles() { return files; }
    public AppConfig getAppConfig() { return appConfig; }
}

/*
 * Holds a JSON result of broadcast logs grouped by channel: a list of Channel entries, each with
 * channel_uuid and its GetLastBroadCastResult log entries, plus a log_get_time string. Both levels
 * are filled through the annotated constructors and fields. getLogs(channelUuid) selects one
 * channel's logs by a linear search over the channels.
 */
package jp.co.dalratix.omotenashiguidelib.service;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public final class GetBroadCastResult {

    /**
     * One channel entry. Two channels are equal only when the uuid and the full log list both
     * match, with the lists compared element by element in order.
     */
    public static final class Channel {
        public Channel(@JsonProperty("channel_uuid") String channelUuid,
                       @JsonProperty("logs") List<GetLastBroadCastResult> logs) {
            super();
            this.channelUuid = channelUuid;
            this.logs = logs;
        }
        @Override
        public boolean equals(final Object o) {
            if (o == this) return true;
            if (!(o instanceof GetBroadCastResult.Channel)) return false;
            final GetBroadCastResult.Channel other = (GetBroadCastResult.Channel) o;
            final Object this$channelUuid = this.getChannelUuid();
            final Object other$channelUuid = other.getChannelUuid();
            if (this$channelUuid == null ? other$channelUuid != null : !this$channelUuid.equals(other$channelUuid))
                return false;
            final Object this$logs = this.getLogs();
            final Object other$logs = other.getLogs();
            if (this$logs == null ? other$logs != null : !this$logs.equals(other$logs))
                return false;
            return true;
        }
        public String getChannelUuid() {
            return this.channelUuid;
        }
        public List<GetLastBroadCastResult> getLogs() {
            return this.logs;
        }
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            final Object $channelUuid = this.getChannelUuid();
            result = result * PRIME + ($channelUuid == null ? 43 : $channelUuid.hashCode());
            final Object $logs = this.getLogs();
            result = result * PRIME + ($logs == null ? 43 : $logs.hashCode());
            return result;
        }

        public String toString() {
            return "GetBroadCastResult.Channel(channelUuid=" + this.getChannelUuid() + ", logs=" + this.getLogs() + ")";
        }
        @JsonProperty("channel_uuid")
        private final String channelUuid;
        @JsonProperty("logs")
        private final List<GetLastBroadCastResult> logs;
    }

    /**
     * Keys missing from the JSON leave the matching field null; getLogs iterates the channel list
     * directly, so it needs that list to be non-null.
     */
    public GetBroadCastResult(@JsonProperty("channels") List<Channel> channels,
                              @JsonProperty("log_get_time") String logGetTime) {
        super();
        this.channels = channels;
        this.logGetTime = logGetTime;
    }
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof GetBroadCastResult)) return false;
        final GetBroadCastResult other = (GetBroadCastResult) o;
        final Object this$channels = this.getChannels();
        final Object other$channels = other.getChannels();
        if (this$channels == null ? other$channels != null : !this$channels.equals(other$channels))
            return false;
        final Object this$logGetTime = this.getLogGetTime();
        final Object other$logGetTime = other.getLogGetTime();
        if (this$logGetTime == null ? other$logGetTime != null : !this$logGetTime.equals(other$logGetTime))
            return false;
        return true;
    }
    public List<Channel> getChannels() {
        return this.channels;
    }
    /**
     * Raw log_get_time string from the JSON, passed through unparsed.
     */
    public String getLogGetTime() {
        return this.logGetTime;
    }

    /**
     * Returns the logs of the first channel whose uuid is exactly equal; later duplicates are
     * ignored. A null return means either that no channel matched, which is always so for a null
     * channelUuid, or that the matched channel carries null logs.
     */
    public List<GetLastBroadCastResult> getLogs(String channelUuid) {
        List<Channel> channels = getChannels();

        for (Channel channel : channels) {
            if (channel.getChannelUuid().equals(channelUuid)) {
                return channel.getLogs();
            }
        }

        return null;
    }

    /**
     * With both fields null this gives (1 * 59 + 43) * 59 + 43 = 6061; otherwise each list or
     * string hash is folded in the same way.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $channels = this.getChannels();
        result = result * PRIME + ($channels == null ? 43 : $channels.hashCode());
        final Object $logGetTime = this.getLogGetTime();
        result = result * PRIME + ($logGetTime == null ? 43 : $logGetTime.hashCode());
        return result;
    }
    public String toString() {
        return "GetBroadCastResult(channels=" + this.getChannels() + ", logGetTime=" + this.getLogGetTime() + ")";
    }

    @JsonProperty("channels")
    private final List<GetBroadCastResult.Channel> channels;
    @JsonProperty("log_get_time")
    private final String logGetTime;
}

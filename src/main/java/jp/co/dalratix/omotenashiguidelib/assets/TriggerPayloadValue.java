/*
 * Holds rules read from JSON that give the identifier length for trigger payloads.
 * getIdentifierLength picks the rule matching a payload's type, spid and length.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class TriggerPayloadValue implements Serializable {

    private final String uuid;
    private final String resourceType;
    /**
     * Bound to the JSON key parsePayloads, written in camelCase unlike the snake_case keys of the
     * other fields.
     */
    private final List<ParsePayload> parsePayloads;

    public TriggerPayloadValue(@JsonProperty("uuid") String uuid, @JsonProperty("resource_type") String resourceType,
                               @JsonProperty("parsePayloads") List<ParsePayload> parsePayloads) {
        this.uuid = uuid;
        this.resourceType = resourceType;
        this.parsePayloads = parsePayloads;
    }

    /**
     * Returns the identifierLength of the first entry whose type, spid and payloadLength all equal
     * the arguments, or payloadLength itself when none match. For an entry (1, 2, 16, 8), a call
     * with (1, 2, 16) gives 8, while (1, 2, 20) gives 20. The list is iterated directly, so it
     * must not be null.
     */
    public int getIdentifierLength(int type, int spid, int payloadLength) {
        for (ParsePayload parsePayload : parsePayloads) {
            if (parsePayload.type == type && parsePayload.spid == spid && parsePayload.payloadLength == payloadLength) {
                return parsePayload.identifierLength;
            }
        }

        return payloadLength;
    }

    private static class ParsePayload {
        private final int type;
        private final int spid;
        private final int payloadLength;
        private final int identifierLength;

        public ParsePayload(@JsonProperty("type") int type, @JsonProperty("spid") int spid,
                            @JsonProperty("payload_length") int payloadLength, @JsonProperty("identifier_length") int identifierLength) {
            this.type = type;
            this.spid = spid;
            this.payloadLength = payloadLength;
            this.identifierLength = identifierLength;
        }
    }
}

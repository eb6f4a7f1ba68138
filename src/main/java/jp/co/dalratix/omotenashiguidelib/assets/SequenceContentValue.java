/*
 * Immutable value, serializable through java.io, that Jackson builds through the annotated
 * constructor from JSON holding a uuid, a type, a resource_type and a list of Sequence items;
 * Lombok's @Value supplies getters, equals, hashCode and toString.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import lombok.Value;

@Value
public class SequenceContentValue implements Serializable {

    private final String uuid;

    private final String type;

    @JsonProperty("resource_type")
    private final String resourceType;

    private final List<Sequence> sequences;


    SequenceContentValue(@JsonProperty("uuid")String uuid,
                         @JsonProperty("type")String type,
                         @JsonProperty("resource_type")String resourceType,
                         @JsonProperty("sequence")List<Sequence> sequences) {
        this.uuid = uuid;
        this.type = type;
        this.resourceType = resourceType;
        this.sequences = sequences;
    }
}

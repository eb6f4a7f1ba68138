// Stand-in for the guide SDK's missing JSON helper (jp.co.dalratix.omotenashiguidelib.utils.JsonWrapper):
// a null-tolerant wrapper over a Jackson tree. A missing member reads as null.
package jp.co.dalratix.omotenashiguidelib.utils;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.dalratix.omotenashiguidelib.OmotenashiGuide;

public class JsonWrapper implements Serializable, Iterable<JsonWrapper> {

    public static class JsonException extends RuntimeException {
        public JsonException(String message) {
            super(message);
        }

        public JsonException(Throwable cause) {
            super(cause);
        }
    }

    private final JsonNode node;

    private JsonWrapper(JsonNode node) {
        this.node = node == null ? MissingNode.getInstance() : node;
    }

    public static JsonWrapper wrap(JsonNode node) {
        return new JsonWrapper(node);
    }

    public static JsonWrapper parse(byte[] json) throws JsonException {
        try {
            return new JsonWrapper(OmotenashiGuide.objectMapper.readTree(json));
        } catch (IOException e) {
            throw new JsonException(e);
        }
    }

    public JsonWrapper getRoot() {
        return this;
    }

    public JsonWrapper get(String name) {
        return new JsonWrapper(node.get(name));
    }

    /** This node when it is an object, else null. */
    public JsonWrapper asObject() {
        return node.isObject() ? this : null;
    }

    public String asString() {
        return node.isMissingNode() || node.isNull() ? null : node.asText();
    }

    public Boolean asBoolean() {
        return node.isMissingNode() || node.isNull() ? null : node.asBoolean();
    }

    public Integer asInteger() {
        return node.isMissingNode() || node.isNull() ? null : node.asInt();
    }

    /** The elements when this node is an array, else null. */
    public List<JsonWrapper> asList() {
        if (!node.isArray()) return null;
        List<JsonWrapper> list = new ArrayList<>(node.size());
        for (JsonNode child : node) list.add(new JsonWrapper(child));
        return list;
    }

    /** This node when it is an array, else null. */
    public JsonWrapper asArray() {
        return node.isArray() ? this : null;
    }

    @Override
    public Iterator<JsonWrapper> iterator() {
        List<JsonWrapper> list = asList();
        return (list == null ? new ArrayList<JsonWrapper>() : list).iterator();
    }

    public Iterable<JsonWrapper> asIterable() {
        return asList();
    }

    public int size() {
        return node.size();
    }

    public JsonWrapper at(int index) {
        return new JsonWrapper(node.get(index));
    }

    public long byteSize() {
        return toString().getBytes(StandardCharsets.UTF_8).length;
    }

    public JsonNode getNode() {
        return node;
    }

    @Override
    public String toString() {
        return node.toString();
    }
}

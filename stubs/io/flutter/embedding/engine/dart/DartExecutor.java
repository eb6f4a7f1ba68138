// Stand-in for the Flutter embedding (io.flutter): the engine's messenger. No Dart VM runs here:
// the Dart side is played from Java through dartSide(). Each value crossing is copied as the
// standard codec would carry it (Short/Byte to Integer, Float to Double, other types refused).
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> platformHandlers = new HashMap<>();
    private final DartSide dartSide = new DartSide(this);
    private boolean stopped;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    /** The Dart end of the channels, for tests and examples. */
    public DartSide dartSide() {
        return dartSide;
    }

    /** Platform to Dart. */
    @Override
    public void send(String channel, Object message, BinaryReply callback) {
        if (stopped) {
            return;
        }
        Object copy = codecCopy(message);
        dartSide.receive(channel, copy, callback == null ? null : reply -> callback.reply(codecCopy(reply)));
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            platformHandlers.remove(channel);
        } else {
            platformHandlers.put(channel, handler);
        }
    }

    /** Dart to platform; with no handler on the channel the reply is empty (null), as in Flutter. */
    void sendToPlatform(String channel, Object message, BinaryReply callback) {
        BinaryMessageHandler handler = stopped ? null : platformHandlers.get(channel);
        Object copy = codecCopy(message);
        BinaryReply reply = r -> callback.reply(codecCopy(r));
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(copy, reply);
        }
    }

    boolean hasPlatformHandler(String channel) {
        return platformHandlers.containsKey(channel);
    }

    public void stop() {
        stopped = true;
        platformHandlers.clear();
    }

    static Object codecCopy(Object value) {
        if (value == null || value instanceof Boolean || value instanceof Integer || value instanceof Long
                || value instanceof Double || value instanceof String || value instanceof byte[]
                || value instanceof int[] || value instanceof long[] || value instanceof double[]
                || value instanceof float[]) {
            return value;
        }
        if (value instanceof Short || value instanceof Byte) {
            return ((Number) value).intValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof MethodCall) {
            MethodCall call = (MethodCall) value;
            return new MethodCall(call.method, codecCopy(call.arguments));
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(codecCopy(item));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(codecCopy(e.getKey()), codecCopy(e.getValue()));
            }
            return map;
        }
        throw new IllegalArgumentException("Unsupported value: '" + value + "' of type '" + value.getClass() + "'");
    }
}

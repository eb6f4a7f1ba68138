// Stand-in for the Flutter embedding (io.flutter): the Dart end of the channels, played from Java.
// It sends what the Dart code would send (method calls, stream listens) to the app's handlers,
// answers the app's calls to Dart with handlers set here, and records what the app sends back.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DartSide {
    private final DartExecutor executor;
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, Stream> streams = new HashMap<>();
    private final Map<String, List<MethodCall>> calls = new HashMap<>();

    DartSide(DartExecutor executor) {
        this.executor = executor;
    }

    /** Calls {@code method} on the platform handler of {@code channel}; the reply fills in later or at once. */
    public Reply invokeMethod(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        executor.sendToPlatform(channel, new MethodCall(method, arguments), reply::receive);
        return reply;
    }

    /** Whether the app has a handler on {@code channel}. */
    public boolean hasHandler(String channel) {
        return executor.hasPlatformHandler(channel);
    }

    /** The Dart code's handler of calls the app makes on {@code channel}. */
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    /** The calls the app made to Dart on {@code channel}, in order. */
    public List<MethodCall> callsOn(String channel) {
        return calls.getOrDefault(channel, Collections.emptyList());
    }

    /** Starts listening to the event channel {@code channel}, as receiveBroadcastStream().listen does. */
    public Stream listen(String channel, Object arguments) {
        Stream stream = new Stream();
        streams.put(channel, stream);
        Reply reply = invokeMethod(channel, "listen", arguments);
        if (reply.error != null) {
            throw new IllegalStateException("listen failed on " + channel + ": " + reply.error);
        }
        return stream;
    }

    void receive(String channel, Object message, BinaryMessenger.BinaryReply reply) {
        Stream stream = streams.get(channel);
        if (stream != null && !(message instanceof MethodCall)) {
            stream.receive(message);
            return;
        }
        MethodCall call = (MethodCall) message;
        calls.computeIfAbsent(channel, c -> new ArrayList<>()).add(call);
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            if (reply != null) reply.reply(null);
            return;
        }
        handler.onMethodCall(call, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                if (reply != null) reply.reply(Collections.singletonList(result));
            }

            @Override
            public void error(String code, String message, Object details) {
                if (reply != null) reply.reply(java.util.Arrays.asList(code, message, details));
            }

            @Override
            public void notImplemented() {
                if (reply != null) reply.reply(null);
            }
        });
    }

    /** A platform reply as the Dart code sees it: a value, a PlatformException, or MissingPluginException. */
    public static final class Reply {
        private boolean done;
        private Object value;
        private String error;
        private String errorMessage;
        private Object errorDetails;
        private boolean notImplemented;

        void receive(Object envelope) {
            done = true;
            MethodChannel.Result r = new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    value = result;
                }

                @Override
                public void error(String code, String message, Object details) {
                    error = code;
                    errorMessage = message;
                    errorDetails = details;
                }

                @Override
                public void notImplemented() {
                    notImplemented = true;
                }
            };
            if (envelope == null) {
                r.notImplemented();
            } else {
                List<?> list = (List<?>) envelope;
                if (list.size() == 1) r.success(list.get(0));
                else r.error((String) list.get(0), (String) list.get(1), list.get(2));
            }
        }

        public boolean isDone() { return done; }
        public Object value() { return value; }
        public String errorCode() { return error; }
        public String errorMessage() { return errorMessage; }
        public Object errorDetails() { return errorDetails; }
        public boolean isNotImplemented() { return notImplemented; }

        @Override
        public String toString() {
            if (!done) return "(no reply yet)";
            if (notImplemented) return "MissingPluginException";
            if (error != null) return "PlatformException(" + error + ", " + errorMessage + ", " + errorDetails + ")";
            return String.valueOf(value);
        }
    }

    /** The events an event channel sent: values, errors ("error:" + code) and whether it ended. */
    public static final class Stream {
        private final List<Object> events = new ArrayList<>();
        private final List<String> errors = new ArrayList<>();
        private boolean ended;

        void receive(Object envelope) {
            if (envelope == null) {
                ended = true;
                return;
            }
            List<?> list = (List<?>) envelope;
            if (list.size() == 1) events.add(list.get(0));
            else errors.add(list.get(0) + ": " + list.get(1));
        }

        public List<Object> events() { return events; }
        public List<String> errors() { return errors; }
        public boolean isEnded() { return ended; }
    }
}

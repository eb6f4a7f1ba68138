// Stand-in for the Flutter embedding (io.flutter): a named method channel over a BinaryMessenger.
// A call crosses as a MethodCall; the reply as Flutter's envelopes do: a one-element list for
// success, [code, message, details] for an error, null for "not implemented".
package io.flutter.plugin.common;

import android.util.Log;
import java.util.Arrays;
import java.util.Collections;

public class MethodChannel {
    private static final String TAG = "MethodChannel";
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    /** Calls the Dart side's handler of this channel; the reply reaches {@code callback}. */
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.send(name, new MethodCall(method, arguments), callback == null ? null : reply -> decodeReply(reply, callback));
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            MethodCall call = (MethodCall) message;
            try {
                handler.onMethodCall(call, new Result() {
                    private boolean done;

                    @Override
                    public void success(Object result) {
                        answer(Collections.singletonList(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        // The standard codec carries a Throwable as its stack trace.
                        answer(Arrays.asList(errorCode, errorMessage, errorDetails instanceof Throwable
                                ? Log.getStackTraceString((Throwable) errorDetails) : errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        answer(null);
                    }

                    // The reply is encoded before it counts as submitted: a value the codec
                    // refuses throws here, nothing is sent, and the handler may still answer.
                    private void answer(Object envelope) {
                        if (done) {
                            throw new IllegalStateException("Reply already submitted");
                        }
                        reply.reply(envelope);
                        done = true;
                    }
                });
            } catch (RuntimeException e) {
                Log.e(TAG + "#" + name, "Failed to handle method call", e);
                reply.reply(Arrays.asList("error", e.getMessage(), Log.getStackTraceString(e)));
            }
        });
    }

    static void decodeReply(Object reply, Result callback) {
        if (reply == null) {
            callback.notImplemented();
            return;
        }
        java.util.List<?> envelope = (java.util.List<?>) reply;
        if (envelope.size() == 1) {
            callback.success(envelope.get(0));
        } else {
            callback.error((String) envelope.get(0), (String) envelope.get(1), envelope.get(2));
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}

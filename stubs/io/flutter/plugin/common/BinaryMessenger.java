// Stand-in for the Flutter embedding (io.flutter), which is not served: a plain host that carries
// messages between the app's handlers and a Dart side played from Java (tests, the README's
// example). Messages cross as the values the standard codec carries, not as encoded bytes.
package io.flutter.plugin.common;

/** The channel transport between the platform side (the app) and the Dart side. */
public interface BinaryMessenger {

    /** Sends a message to the other side's handler of {@code channel}; {@code callback} gets its reply. */
    void send(String channel, Object message, BinaryReply callback);

    /** Sets (or, with null, clears) this side's handler of {@code channel}. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}

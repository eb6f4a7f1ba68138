package com.rentedor.audioservice;

import L1.u3_2;

public abstract class MediaControllerRegistry {

    public interface ControllerListener {
        void onControllerSet(u3_2.c_2 controller);
        void onControllerCleared(u3_2.c_2 controller);
    }

    public static volatile u3_2.c_2 controller;
    public static volatile ControllerListener listener;

    public static u3_2.c_2 getController() {
        return controller;
    }

    public static void setController(u3_2.c_2 c) {
        controller = c;
        // The listener is read once into a local, so a concurrent removeListener cannot null it
        // between the check and the call.
        ControllerListener l = listener;
        if (l != null) l.onControllerSet(c);
    }

    public static void clearController(u3_2.c_2 c) {
        if (controller == c) {
            controller = null;
            ControllerListener l = listener;
            if (l != null) l.onControllerCleared(c);
        }
    }

    /**
     * Only one listener is kept; adding replaces the previous one.
     */
    public static void addListener(ControllerListener l) {
        listener = l;
    }

    public static void removeListener(ControllerListener l) {
        if (listener == l) listener = null;
    }
}

package com.rentedor.audioservice;

public abstract class MediaControllerHolder {

    public static volatile ServiceBridge.ClientApi controller;

    public static ServiceBridge.ClientApi getController() {
        return controller;
    }

    public static void setController(ServiceBridge.ClientApi client) {
        controller = client;
    }

    /**
     * Clears only if client is still current, so a stale owner cannot drop a newer controller.
     */
    public static void clearController(ServiceBridge.ClientApi client) {
        if (controller == client) controller = null;
    }
}

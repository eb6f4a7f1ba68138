package app.session;

import L1.u3_2;

public abstract class CallbackHolder {
    public static volatile u3_2.c_2 instance;

    public static u3_2.c_2 getInstance() {
        return instance;
    }

    /**
     * Clears only while candidate is still current, so an older owner cannot drop a newer
     * instance.
     */
    public static void clearIfCurrent(u3_2.c_2 candidate) {
        if (instance == candidate) {
            instance = null;
        }
    }

    public static void setInstance(u3_2.c_2 value) {
        instance = value;
    }
}

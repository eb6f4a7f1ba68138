package jp.solvolor.player.start;

import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * A device's clock moves with real time; Robolectric's paused clock moves only when told (not on
 * Thread.sleep). While started, a daemon thread advances Robolectric's clock with real time, so
 * code that waits on SystemClock.uptimeMillis (SolvolorMeta1.getInstallID) ends as on a device.
 * Start it inside the Robolectric sandbox (in the test), before the launch; stop it after.
 */
public final class DeviceClock {
    private final Thread thread;
    private volatile boolean running = true;

    private DeviceClock() {
        thread = new Thread(this::run, "device-clock");
        thread.setDaemon(true);
    }

    public static DeviceClock start() {
        DeviceClock clock = new DeviceClock();
        clock.thread.start();
        return clock;
    }

    private void run() {
        long last = System.nanoTime();
        while (running) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.nanoTime();
            long ms = (now - last) / 1_000_000L;
            if (ms > 0) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
                last += ms * 1_000_000L;
            }
        }
    }

    public void stop() {
        running = false;
        thread.interrupt();
        try {
            thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

// Stand-in for the guide SDK's missing sensor controller: remembers the triggers received lately, so a
// trigger that repeats (the signal plays in a loop) is marked as repeated for REPEAT_WINDOW_MS.
package jp.co.dalratix.omotenashiguidelib.event;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import jp.co.dalratix.omotenashiguidelib.TriggerCode;

public class SensorController {
    public static final long REPEAT_WINDOW_MS = 30_000;
    private static final SensorController instance = new SensorController();

    public static SensorController getInstance() {
        return instance;
    }

    private final Map<String, Long> lastReceived = new HashMap<>();

    public synchronized boolean received(TriggerCode code) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastReceived.put(code.toString(), now);
        return last != null && now - last < REPEAT_WINDOW_MS;
    }

    public synchronized void clear() {
        lastReceived.clear();
    }
}

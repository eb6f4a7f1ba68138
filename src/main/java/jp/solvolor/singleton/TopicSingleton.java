/*
 * Lazily creates a single instance that exposes a string-to-string map. The getter returns the
 * live map itself, so changes made by one caller are seen by every other caller.
 */
package jp.solvolor.singleton;

import java.util.HashMap;
import java.util.Map;

public class TopicSingleton {
    public static final String KEY_CAMPAIGN = "KEY_CAMPAIGN";
    public static final String KEY_BANNER = "KEY_BANNER";
    public static final String KEY_INFO = "KEY_INFO";

    private static TopicSingleton instance;
    private TopicSingleton() {}
    public static TopicSingleton getInstance() {
        if (instance == null) instance = new TopicSingleton();

        return instance;
    }

    private Map<String, String> lassModifiedMap = new HashMap<>();

    public Map<String, String> getLassModifiedMap() {
        return lassModifiedMap;
    }
}

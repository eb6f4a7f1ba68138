package app.store;

/**
 * Interface to a key-value store.
 *
 * KeyValue データストアへのインターフェース。
 */
public interface KeyValueStore {
    /**
     * Write a value to the store.
     *
     * @param key The key of value.
     * @param value The value
     */
    void putValue(String key, Object value);

    /**
     * Read a value from the store.
     *
     * @param key The key of value.
     * @param defaultValue The default value.
     * @return The value.
     */
    Object getValue(String key, Object defaultValue);
}

/*
 * Declares a type that reports its keys as a raw Set.
 */
package app.alog.model;

import java.util.Set;

public interface KeySet {
    Set getKeys();
}

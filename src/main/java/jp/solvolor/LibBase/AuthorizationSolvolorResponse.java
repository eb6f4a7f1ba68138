/*
 * Holds the package-visible key under which an authorization event's type is stored.
 */
package jp.solvolor.LibBase;

public class AuthorizationSolvolorResponse {
    static final String KEY_EVENT_TYPE = "event_type";
}

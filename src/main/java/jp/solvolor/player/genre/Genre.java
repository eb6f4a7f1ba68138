/*
 * Serializable genre with a public mutable id and display name. It does not override equals, so
 * lists compare Genre objects by identity.
 */
package jp.solvolor.player.genre;

import java.io.Serializable;

public class Genre implements Serializable {

    public String id;
    public String name;
}

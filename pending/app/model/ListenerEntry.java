/*
 * Pairs a Callback with a name; both fields are public and mutable, so the getters are not the
 * only access.
 */
package app.model;

public class ListenerEntry{
    public Callback callback;
    public String name;

    /* constructor */
    public ListenerEntry( Callback callback, String name ){
        this.callback = callback;
        this.name = name;
    }

    /* getters */
    public Callback getCallback( ) {
        return callback;
    }

    public String getName( ) {
        return name;
    }
}

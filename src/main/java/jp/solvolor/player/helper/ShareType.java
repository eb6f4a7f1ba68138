/*
 * Lists the share targets and converts them to and from ordinal ints; decodeInt returns
 * defaultValue for any index out of range.
 */
package jp.solvolor.player.helper;

public enum ShareType {
    TwitterTweet,
    FacebookShare,
    Error
    ;

    public int encodeInt() {
        return ordinal();
    }
    /**
     * A negative or too-large index throws ArrayIndexOutOfBoundsException, which is caught to
     * return defaultValue; reordering the constants changes what stored ints decode to.
     */
    public static ShareType decodeInt(int e, ShareType defaultValue) {
        try {
            return values()[e];
        } catch (Throwable ex) {
            return defaultValue;
        }
    }
}

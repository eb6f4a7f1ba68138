/*
 * Tests that strings are non-null and not blank after trimming; the varargs form stops at the
 * first string that fails.
 */
package jp.solvolor.Player.util;

public final class StringUtil {

    public static boolean isValidString( final String target ){
        return target != null && ! "".equals( target.trim() );
    }

    public static boolean isValidStrings( final String... targets ){
        for( String target : targets ){
            if( ! isValidString( target ) ) return false;
        }

        return true;
    }
}

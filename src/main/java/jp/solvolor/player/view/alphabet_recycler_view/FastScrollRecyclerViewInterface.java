/*
 * Exposes a map from section strings to integer positions.
 */
package jp.solvolor.player.view.alphabet_recycler_view;

import java.util.HashMap;

public interface FastScrollRecyclerViewInterface {
    public HashMap<String, Integer> getMapIndex();
}

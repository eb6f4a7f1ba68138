/*
 * Callback for the on-air list's show-more menu, given the feed item that was tapped.
 */
package jp.solvolor.contract;

import jp.solvolor.LibClient.SolvolorFeed;

public interface OnAirContract {
    void onOnAirShowMoreMenuClick(SolvolorFeed item);
}

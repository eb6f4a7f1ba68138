/*
 * Callback for a history list: one method for selecting an item, one for opening its menu.
 */
package jp.solvolor.contract;

import jp.solvolor.LibBase.SolvolorProgram;

public interface HistoryContract {
    void onItemSelect(SolvolorProgram.Item item);

    void onSelectMenu(SolvolorProgram.Item item);
}

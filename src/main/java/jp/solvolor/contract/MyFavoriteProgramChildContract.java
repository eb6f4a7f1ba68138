/*
 * Callback from favorite-program list rows to their host. The edit, play and notification buttons
 * pass the position and program, and there are hooks for deleting, editing and adding items. It
 * extends IParcelable so it can travel in a Bundle.
 */
package jp.solvolor.contract;

import jp.solvolor.LibBase.SolvolorProgram;

public interface MyFavoriteProgramChildContract extends IParcelable {
    void onButtonEditClick(int position, SolvolorProgram.Item solvolorProgram);

    void onButtonPlayClick(int position, SolvolorProgram.Item solvolorProgram);

    void onButtonNotificationClick(int position, SolvolorProgram.Item solvolorProgram);

    void onDeleteItem(int position);

    void onEditItem(SolvolorProgram.Item solvolorProgram, int position);

    void onAddItem();
}

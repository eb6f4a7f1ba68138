/*
 * Callback that receives the date picked in the program date list.
 */
package jp.solvolor.contract;

import java.util.Date;

public interface ProgramDatePickerContract {
    void onItemClick(Date date);
}

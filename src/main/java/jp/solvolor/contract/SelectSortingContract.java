/*
 * Declares a callback, itself an IParcelable, that reports the chosen sort type as an int.
 */
package jp.solvolor.contract;

public interface SelectSortingContract {

    interface OnSelectedSortTypeCallBack extends IParcelable {
        void onSelectSortType(int type);
    }
}

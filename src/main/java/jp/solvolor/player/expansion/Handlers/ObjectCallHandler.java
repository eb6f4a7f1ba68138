/*
 * Defines a callback taking one argument of type T that also satisfies Parcelable. The default
 * parcel methods report no special contents and write nothing, so no instance state goes into the
 * parcel.
 */
package jp.solvolor.player.expansion.Handlers;

import android.os.Parcel;
import android.os.Parcelable;

//Androidにも組み込めるコールバック定義。

public interface ObjectCallHandler<T> extends Parcelable {

    void onCall(T arg);

    @Override
    default int describeContents() {
        return 0;
    }

    @Override
    default void writeToParcel(Parcel dest, int flags) {

    }
}

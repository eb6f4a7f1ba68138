package jp.solvolor.contract;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A callback that is handed on through a Bundle (putParcelable) and read back in the same process.
 * It writes nothing into the parcel: the implementing fragment only needs to be Parcelable.
 */
public interface IParcelable extends Parcelable {

    @Override
    default int describeContents() {
        return 0;
    }

    @Override
    default void writeToParcel(Parcel dest, int flags) {
    }
}

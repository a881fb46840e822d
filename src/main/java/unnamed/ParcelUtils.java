/*
 * Reads an optional parcelable: the writer must have put an int flag first, then the object's
 * data. readInt always consumes the flag, and only a non-zero flag hands the rest to creator.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads values written to a parcel with a presence flag before them.
 */
public final class ParcelUtils {

    private ParcelUtils() {
    }

    /** The parcelable that follows a non-zero int flag; null after a zero flag. */
    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }
}

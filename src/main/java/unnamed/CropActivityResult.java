/*
 * Carries a crop outcome through a Parcel: writeToParcel writes uri and then error, and the Parcel
 * constructor reads them back in that order, so the two methods must stay in step.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the crop screen returns: the cropped image's address, or the error that stopped it.
 */
public class CropActivityResult implements Parcelable {
    public final Uri uri;
    public final Exception error;

    public CropActivityResult(Uri uri, Exception error) {
        this.uri = uri;
        this.error = error;
    }

    protected CropActivityResult(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        // The exception goes through Java serialization, so a deserialized copy comes back, and a
        // null error reads back as null.
        error = (Exception) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeSerializable(error);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropActivityResult> CREATOR = new Creator<CropActivityResult>() {
        @Override
        public CropActivityResult createFromParcel(Parcel in) {
            return new CropActivityResult(in);
        }

        @Override
        public CropActivityResult[] newArray(int size) {
            return new CropActivityResult[size];
        }
    };
}

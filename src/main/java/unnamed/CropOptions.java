/*
 * Carries crop settings through a Parcel in a fixed field order, with enums written as ordinals
 * and the boolean as a byte; the Parcel constructor reads them back in the same order. The
 * defaults are guidelines on, a 1:1 ratio, resize-inside, and a width and height of 0. validate
 * checks the values before use.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * How the crop screen crops the picked image: guidelines, aspect ratio and the size of the result.
 */
public class CropOptions implements Parcelable {
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public boolean fixAspectRatio;
    public int requestedWidth;
    public int requestedHeight;
    public CropImageView.RequestSizeOptions requestedSizeOptions = CropImageView.RequestSizeOptions.RESIZE_INSIDE;

    public CropOptions() {
    }

    protected CropOptions(Parcel in) {
        // The ordinal indexes values(), so it maps back to the constant that was written only
        // while the enum keeps the same order on both sides.
        guidelines = CropImageView.Guidelines.values()[in.readInt()];
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        fixAspectRatio = in.readByte() != 0;
        requestedWidth = in.readInt();
        requestedHeight = in.readInt();
        requestedSizeOptions = CropImageView.RequestSizeOptions.values()[in.readInt()];
    }

    /** Throws IllegalArgumentException when the options can't be honoured. */
    public void validate() {
        // E.g. aspectRatioX 0 with aspectRatioY 1 throws here, while a requested size of 0 passes,
        // because only negative sizes are refused.
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        if (requestedWidth < 0 || requestedHeight < 0) {
            throw new IllegalArgumentException("Cannot set request size value to a number < 0.");
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor field for field.
        dest.writeInt(guidelines.ordinal());
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeByte((byte) (fixAspectRatio ? 1 : 0));
        dest.writeInt(requestedWidth);
        dest.writeInt(requestedHeight);
        dest.writeInt(requestedSizeOptions.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CropOptions> CREATOR = new Creator<CropOptions>() {
        @Override
        public CropOptions createFromParcel(Parcel in) {
            return new CropOptions(in);
        }

        @Override
        public CropOptions[] newArray(int size) {
            return new CropOptions[size];
        }
    };
}

/*
 * Gson fills the fields from Title, Text, ProductId, CreatedOn and CreatedBy. The public
 * constructor sets only the three fields a new message carries, leaving CreatedOn and CreatedBy
 * null. The Parcelable part writes all five strings and reads them back in the same order, so the
 * two methods must stay in step.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a support ticket: the first one opens the ticket under a department (product);
 * later ones are the answers and replies.
 */
public class TicketActivity implements Parcelable {

    @SerializedName("Title")
    private String title;

    @SerializedName("Text")
    private String text;

    @SerializedName("ProductId")
    private String productId;

    @SerializedName("CreatedOn")
    private String createdOn;

    @SerializedName("CreatedBy")
    private String createdBy;

    /**
     * Used for a message being written; createdOn and createdBy stay null.
     */
    public TicketActivity(String title, String text, String productId) {
        this.title = title;
        this.text = text;
        this.productId = productId;
    }

    /**
     * Reads in the order writeToParcel writes: title, text, productId, createdOn, createdBy. Any
     * mismatch would silently swap fields.
     */
    protected TicketActivity(Parcel in) {
        title = in.readString();
        text = in.readString();
        productId = in.readString();
        createdOn = in.readString();
        createdBy = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getProductId() {
        return productId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(productId);
        dest.writeString(createdOn);
        dest.writeString(createdBy);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Android looks this field up by name to rebuild messages from a Parcel.
     */
    public static final Creator<TicketActivity> CREATOR = new Creator<TicketActivity>() {
        @Override
        public TicketActivity createFromParcel(Parcel in) {
            return new TicketActivity(in);
        }

        @Override
        public TicketActivity[] newArray(int size) {
            return new TicketActivity[size];
        }
    };
}

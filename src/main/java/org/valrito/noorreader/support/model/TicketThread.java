/*
 * Holds one support ticket thread, filled from JSON through Gson's SerializedName keys and passed
 * between Android components as a Parcelable. The parcel constructor reads fields in exactly the
 * order writeToParcel writes them, so the two must always change together. CREATOR is the hook
 * Android uses to rebuild instances from a parcel. Other code can read only the incident id,
 * state, new-activity flag and last activity, and can set only the state and the flag.
 */
package org.valrito.noorreader.support.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import unnamed.TicketActivity;

public class TicketThread implements Parcelable {

    @SerializedName("IncidentId")
    private String incidentId;

    @SerializedName("InoorId")
    private String inoorId;

    @SerializedName("CreatedOn")
    private String createdOn;

    /**
     * Gson matches the key exactly as written, so this field is filled only from a "Procuct" entry
     * in the JSON.
     */
    @SerializedName("Procuct")
    private String product;

    @SerializedName("ProductId")
    private String productId;

    @SerializedName("CustomerId")
    private String customerId;

    @SerializedName("CustomerName")
    private String customerName;

    @SerializedName("State")
    private String state;

    @SerializedName("Rate")
    private float rate;

    @SerializedName("HasNewActivity")
    private boolean hasNewActivity;

    @SerializedName("LastReadTime")
    private String lastReadTime;

    @SerializedName("LastActivity")
    private TicketActivity lastActivity;

    public String getIncidentId() {
        return incidentId;
    }

    public TicketActivity getLastActivity() {
        return lastActivity;
    }

    public boolean isHasNewActivity() {
        return hasNewActivity;
    }

    public void setHasNewActivity(boolean hasNewActivity) {
        this.hasNewActivity = hasNewActivity;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * The state field is held as a plain String, and nothing in this class converts it to or from
     * these constants.
     */
    public enum TicketStatus {
        Open,
        Close,
        Cancel
    }

    public static final Parcelable.Creator<TicketThread> CREATOR = new Parcelable.Creator<TicketThread>() {
        @Override
        public TicketThread createFromParcel(Parcel parcel) {
            return new TicketThread(parcel);
        }

        @Override
        public TicketThread[] newArray(int size) {
            return new TicketThread[size];
        }
    };

    /**
     * Leaves every field at its default (null, 0 and false), so an empty instance can be built
     * before Gson or a caller fills it.
     */
    public TicketThread(){

    }

    public TicketThread(Parcel in){
        incidentId = in.readString();
        inoorId = in.readString();
        createdOn = in.readString();
        product = in.readString();
        productId = in.readString();
        customerId = in.readString();
        customerName = in.readString();
        state = in.readString();
        rate = in.readFloat();
        // A boolean travels as one byte: 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        hasNewActivity = in.readByte() != 0;
        lastReadTime = in.readString();
        // The nested TicketActivity is read with its own class loader so that Android can find its
        // creator. A null written by writeParcelable reads back as null.
        lastActivity = in.readParcelable(TicketActivity.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(incidentId);
        parcel.writeString(inoorId);
        parcel.writeString(createdOn);
        parcel.writeString(product);
        parcel.writeString(productId);
        parcel.writeString(customerId);
        parcel.writeString(customerName);
        parcel.writeString(state);
        parcel.writeFloat(rate);
        parcel.writeByte((byte) (hasNewActivity ? 1 : 0));
        parcel.writeString(lastReadTime);
        parcel.writeParcelable(lastActivity, i);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

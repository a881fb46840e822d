/*
 * Gson fills the fields from the JSON keys PlanName, StartDate and ExpireDate. A missing key
 * leaves its field null, and the dates are parsed by the Gson instance's own date handling.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The user's subscription: its plan and its period.
 */
public class SubscriptionInfo {
    @SerializedName("PlanName")
    private String planName;
    @SerializedName("StartDate")
    private Date startDate;
    @SerializedName("ExpireDate")
    private Date expireDate;

    public String getPlanName() {
        return planName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }
}

/*
 * Keeps the user's subscription state: the last SubscriptionInfo and a Status derived from it,
 * both saved in the "subscription" shared preferences. setInfo saves new info and calls
 * refreshStatus, which recomputes the status against TimeSync's clock. When the status changes,
 * refreshStatus saves it and posts a StatusChange on the default EventBus. The class also opens
 * the plan purchase screen and shows the expired-subscription dialog.
 */
package org.valrito.noorreader.store;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Date;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.store.ui.SubscriptionBuyActivity;
import org.greenrobot.eventbus.EventBus;

import unnamed.DialogHelper;
import unnamed.SubscriptionInfo;
import unnamed.TimeSync;

public class Subscription {

    public static Subscription subscription;

    public static synchronized Subscription getInstance() {
        if (subscription == null) {
            subscription = new Subscription();
        }
        return subscription;
    }

    public enum Status {
        NOT_SUBSCRIBED,
        SUBSCRIBED,
        SUBSCRIPTION_EXPIRED,
        SUBSCRIPTION_VIOLATED;

        /**
         * Checks in order: no info gives NOT_SUBSCRIBED, expiry before start gives EXPIRED, no
         * clock gives VIOLATED. Otherwise, with start 1000, expire 5000 and now 6000 the result is
         * EXPIRED, while now 4000 or now 5000 gives SUBSCRIBED.
         */
        public static Status fromInfo(SubscriptionInfo info, Date currentTime) {
            if (info == null) {
                return NOT_SUBSCRIBED;
            } else if (info.getExpireDate().getTime() - info.getStartDate().getTime() < 0) {
                return SUBSCRIPTION_EXPIRED;
            } else if (currentTime == null) {
                return SUBSCRIPTION_VIOLATED;
            }
            if (info.getExpireDate().getTime() - currentTime.getTime() < 0) {
                return SUBSCRIPTION_EXPIRED;
            } else {
                return SUBSCRIBED;
            }
        }
    }

    public SharedPreferences preferences;
    public SubscriptionInfo info;
    public Status currentStatus;


    public Subscription() {
        preferences = ReaderApp.appContext.getSharedPreferences("subscription", 0);
        try {
            info = AppGson.GSON.fromJson(preferences.getString("subscription_info", ""), SubscriptionInfo.class);
            // The saved status is only the baseline for change detection, because refreshStatus
            // recomputes it right after; a missing or unknown name makes valueOf throw, which
            // falls back to NOT_SUBSCRIBED.
            currentStatus = Status.valueOf(preferences.getString("status", ""));
        } catch (Exception e) {
            currentStatus = Subscription.Status.NOT_SUBSCRIBED;
        }
        refreshStatus();
    }

    public final Status refreshStatus() {
        try {
            Date currentTime = null;
            // Without an initialized TimeSync the time stays null, which fromInfo reports as
            // SUBSCRIPTION_VIOLATED for any existing info.
            if (TimeSync.isInitialized()) {
                currentTime = TimeSync.now();
            }
            Status status = Status.fromInfo(info, currentTime);
            if (currentStatus != status) {
                // commit writes the new status before the event is posted; any exception is
                // swallowed and the previous status is returned.
                preferences.edit().putString("status", status.name()).commit();
                currentStatus = status;
                EventBus.getDefault().post(new StatusChange(currentStatus));
            }
        } catch (Exception e) {
        }
        return currentStatus;
    }

    /**
     * Takes the subscription the server reports (null for none), saves it and refreshes the
     * status.
     */
    public synchronized void setInfo(SubscriptionInfo info) {
        this.info = info;
        // Null info is saved as an empty string.
        preferences.edit().putString("subscription_info", info != null ? AppGson.GSON.toJson(info) : "").commit();
        refreshStatus();
    }

    public boolean isSubscribed() {
        return currentStatus == Status.SUBSCRIBED;
    }

    /** Opens the subscription plans. */
    public void showPlans(Context context) {
        context.startActivity(new Intent(context, SubscriptionBuyActivity.class));
    }

    /** Tells the user on activity that the subscription is no longer valid and offers the plans. */
    public void showExpiredNotice(final Activity activity) {
        DialogHelper.showConfirmDialog(activity, null, R.string.subscription, R.string.subscription_expired_detail,
                R.string.subscribe, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button opens the plans; other buttons just close the
                        // dialog.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            showPlans(activity);
                        }
                    }
                });
    }

    /**
     * Posted for each status change; notified starts false and is public, so receivers can mark
     * it.
     */
    public static class StatusChange {
        public Status status;
        public boolean notified;

        public StatusChange(Status status) {
            this.status = status;
            this.notified = false;
        }
    }

}

/*
 * Checks a remote service for a newer app version and decides whether to open UpdateActivity.
 * checkForUpdate moves the shared state to CHECKING, may show a progress dialog, and queues the
 * request. A successful response caches the returned version in preferences and hands it to
 * applyUpdateResult, and a failure falls back to the cached version only when that version is
 * forced. Errors go through showStatus, which returns the state to IDLE, and applyUpdateResult
 * stops if the state has become CANCELED.
 */
package org.valrito.applicationupdate;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.Font;
import org.valrito.util.DateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.AppVersion;
import unnamed.CancelListener;
import unnamed.StringUtils;
import unnamed.ToastFactory;
import unnamed.UpdateApi;

public class ApplicationUpdate {
    public enum State {
        @SerializedName("IDLE")
        IDLE,
        @SerializedName("CHECKING")
        CHECKING,
        @SerializedName("WAITING")
        WAITING,
        @SerializedName("DOWNLOADING")
        DOWNLOADING,
        @SerializedName("CANCELED")
        CANCELED;

        /**
         * CHECKING and DOWNLOADING block a new check; IDLE, WAITING and CANCELED let one start.
         */
        private boolean isActive() {
            return this == CHECKING || this == DOWNLOADING;
        }
    }

    /**
     * Records the user's last response to an update offer; it is read back from the
     * last_user_action preference as JSON, with Action stored as "1", "2" or "3".
     */
    public static class UserAction {
        public UserAction(Action action, int versionCode, Date date) {
            this.action = action;
            this.versionCode = versionCode;
            this.date = date;
        }

        public enum Action {
            @SerializedName ("1")
            ACCEPT,
            @SerializedName ("2")
            LATER,
            @SerializedName ("3")
            IGNORE
        }

        public Action action;
        public int versionCode;
        public Date date;
    }

    /**
     * Read and written both inside checkForUpdate and in the request callbacks that run after it
     * returns.
     */
    public AtomicReference<State> state = new AtomicReference<>(State.IDLE);
    /**
     * Created lazily by getInstance under the class lock.
     */
    public static ApplicationUpdate instance;

    /**
     * Opened on the first checkForUpdate; the non-forced path of applyUpdateResult reads it from
     * the instance it is given.
     */
    public SharedPreferences preferences;
    /**
     * Holds the progress dialog of the latest check, or null when that check runs silently; each
     * new check replaces it.
     */
    public MaterialDialog dialog;

    public static synchronized ApplicationUpdate getInstance() {
        if (instance == null) {
            instance = new ApplicationUpdate();
        }
        return instance;
    }

    public synchronized void checkForUpdate(final Activity activity, final boolean showDialog, Market market) {
        if (preferences == null) {
            preferences = activity.getSharedPreferences("application_update", Context.MODE_PRIVATE);
        }

        // Parsed before the active check so the failure callback can use the last cached version;
        // it may be null and is used only when it is forced.
        final AppVersion cached = UpdateApi.getJson().fromJson(preferences.getString("latest_version", ""), AppVersion.class);
        // A check or download already in progress makes this call a no-op, leaving the earlier
        // dialog and callbacks in place.
        if (state.get().isActive()) {
            return;
        }
        state.set(State.CHECKING);
        if (showDialog) {
            // Back presses and outside touches cannot dismiss the dialog; only its negative
            // button, handled by CancelListener, closes it early.
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.cancelable(false);
            builder.canceledOnTouchOutside(false);
            builder.content(R.string.app_update_check_for_update);
            builder.progress(true, 0);
            MaterialDialog.Builder cancelBuilder = builder.negativeText(R.string.app_update_cancel_button);
            cancelBuilder.onNegative(new CancelListener(this));
            Typeface mediumFont = Font.MEDIUM.getTypeface();
            Typeface regularFont = Font.REGULAR.getTypeface();
            cancelBuilder.typeface(mediumFont, regularFont);
            dialog = cancelBuilder.build();
            dialog.show();
        } else {
            dialog = null;
        }
        // The request sends the package name and SDK level; its callbacks run later, after this
        // synchronized method has returned.
        UpdateApi.getService().checkVersion(activity.getPackageName(), Build.VERSION.SDK_INT)
                .enqueue(new Callback<UpdateApi.ApiResponse<AppVersion>>() {
                    @Override
                    public void onResponse(Call<UpdateApi.ApiResponse<AppVersion>> call, Response<UpdateApi.ApiResponse<AppVersion>> response) {

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        if (response.isSuccessful()) {
                            // The version is cached, as the fallback read above expects.
                            preferences.edit().putString("latest_version", UpdateApi.getJson().toJson(response.body().getData())).commit();
                            applyUpdateResult(ApplicationUpdate.this, activity, response.body().getData(), showDialog, null);
                        } else {
                            // A failed status first parses the error body as an ApiResponse to
                            // show its message and, if that throws, shows the raw body text; each
                            // path that reaches showStatus resets the state to IDLE.
                            try {
                                UpdateApi.ApiResponse apiResponse
                                        = UpdateApi.getJson().fromJson(response.errorBody().string(),
                                        UpdateApi.ApiResponse.class);
                                showStatus(activity, apiResponse.getMessage(), showDialog);
                            } catch (Exception e) {
                                try {
                                    showStatus(activity, response.errorBody().string(), showDialog);
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<UpdateApi.ApiResponse<AppVersion>> call, Throwable t) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // With no connection but a cached forced version, the update screen still
                        // opens; otherwise the error is reported and the state returns to IDLE.
                        if (cached != null && cached.isForced()) {
                            applyUpdateResult(ApplicationUpdate.this, activity, cached, showDialog, null);
                        } else {
                            showError(activity, t, showDialog);
                        }
                    }
                });
    }

    /**
     * Only UnknownHostException maps to a message; other failures pass null, so no toast appears
     * but the state still resets.
     */
    private void showError(Context context, Throwable t, boolean showDialog) {
        String errorMessage = null;
        if (t instanceof UnknownHostException) {
            errorMessage = context.getString(R.string.app_update_internet_connection);
        }
        showStatus(context, errorMessage, showDialog);
    }

    /**
     * A toast appears only for an interactive check with a non-empty message; the state becomes
     * IDLE either way.
     */
    public final void showStatus(Context context, String errorMessage, boolean showDialog) {
        if (showDialog && StringUtils.isNotEmpty(errorMessage)) {
            ToastFactory.getInstance().makeText(context, errorMessage, Toast.LENGTH_LONG).show();
        }
        state.set(State.IDLE);
    }

    /**
     * A CANCELED state ends processing and stays as it is. Missing package info or a missing
     * version sets IDLE; when both exist, the state becomes WAITING before the version codes are
     * compared.
     */
    public static void applyUpdateResult(final ApplicationUpdate applicationUpdate, final Context context, AppVersion s, boolean showDialog, Market market) {
        if (applicationUpdate.state.get() == State.CANCELED) {
            return;
        }

        PackageInfo pInfo = null;
        try {
            PackageManager manager = context.getPackageManager();
            pInfo = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        if (pInfo == null || s == null) {
            applicationUpdate.state.set(State.IDLE);
        }
        if (pInfo != null) {
            if (s != null) {
                applicationUpdate.state.set(State.WAITING);
                //Get current version code
                int versionCode = pInfo.versionCode;
                //Get latest version code
                if (s.getVersionCode() > versionCode) {
                    // Forced updates open UpdateActivity without checking the stored user action.
                    if (s.isForced()) {
                        UpdateActivity.start(context, s, market);
                    } else {
                        try {
                            String userAction = applicationUpdate.preferences.getString("last_user_action", "");
                            UserAction lastAction = UpdateApi.getJson().fromJson(userAction, UserAction.class);
                            boolean startActivity;
                            // Silent checks follow the last action recorded for this same version:
                            // ACCEPT reopens, IGNORE does not, and LATER reopens once
                            // DateTime.daysBetween reaches 3 (2 days: no, 3 days: yes). An
                            // interactive check, a missing record or a record for another version
                            // always opens it.
                            if (!showDialog && lastAction != null && lastAction.versionCode == s.getVersionCode()) {
                                startActivity = lastAction.action == UserAction.Action.ACCEPT ||
                                        (lastAction.action == UserAction.Action.LATER &&
                                                DateTime.daysBetween(lastAction.date, Calendar.getInstance().getTime()) >= 3);
                            } else {
                                startActivity = true;
                            }
                            if (startActivity) {
                                UpdateActivity.start(context, s, market);
                            }
                        } catch (Exception e) {
                            // An unreadable stored action is deleted, and no screen opens on this
                            // check.
                            applicationUpdate.preferences.edit().remove("last_user_action").commit();
                        }
                    }
                } else if (showDialog) {
                    // Shown only for an interactive check when the installed version code is equal
                    // to or above the latest one.
                    ToastFactory.getInstance().makeText(context, R.string.app_update_latest_version).show();
                }
            }
        }
    }
}

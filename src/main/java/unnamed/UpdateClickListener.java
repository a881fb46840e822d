/*
 * Writes the user's answer to the rate prompt in two places: RatePrompt's static fields, for the
 * running process, and the RateThisApp preferences, for later launches.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.util.Date;

import org.valrito.applicationupdate.Market;

/**
 * The buttons of the rate-this-app prompt: rate now opens the app's page in a market and, like
 * "no thanks", stops the prompt for good; "later" asks again once the prompt's criteria are met
 * anew. The choice is kept in the prompt's preferences.
 */
public class UpdateClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    public UpdateClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit();
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                Market.openApplicationPage(activity, Market.values());
                // fall through: a rated app is not asked again
            case DialogInterface.BUTTON_NEGATIVE:
                RatePrompt.optOut = true;
                editor.putBoolean("rta_opt_out", true);
                break;
            default:
                // Any other button value restarts the count: the ask-later date becomes now and
                // the launch count returns to 0, both in memory and in storage.
                RatePrompt.askLaterDate = new Date();
                RatePrompt.launchTimes = 0;
                editor.putLong("rta_ask_later_date", RatePrompt.askLaterDate.getTime());
                editor.putInt("rta_launch_times", 0);
        }
        // apply writes the preferences asynchronously, but the static fields are already updated,
        // so the current process sees the choice at once.
        editor.apply();
    }
}

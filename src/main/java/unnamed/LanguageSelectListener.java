/*
 * Dialog button handler for the language choice. It reads the choice from the fa radio button in
 * the dialog view and closes the dialog. Only when the choice differs from the current language
 * does it save and apply the choice, then recreate the activity.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RadioButton;

import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.util.Language;

/**
 * Applies the language picked in the settings' language dialog and redraws the screen in it.
 */
public class LanguageSelectListener implements DialogInterface.OnClickListener {
    public final View view;
    public final Activity activity;

    public LanguageSelectListener(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any state other than the fa button being checked means English.
        Language language = ((RadioButton) view.findViewById(R.id.fa)).isChecked() ? Language.fa : Language.en;
        dialog.dismiss();
        Configuration configuration = Configuration.getInstance();
        // Picking the current language only closes the dialog: nothing is saved and the activity
        // is kept.
        if (language == configuration.getLanguage()) {
            return;
        }
        configuration.putPreferenceByKey(ConfigKey.LANGUAGE, language.name());
        // Both the saved preference and the in-memory language are updated before the locale is
        // applied.
        configuration.language = language;
        ReaderApp.applyLocale(activity);
        activity.recreate();
    }
}

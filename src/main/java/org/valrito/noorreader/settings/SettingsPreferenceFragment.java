/*
 * Builds the settings screen from an XML preference resource, removes debug-only entries from
 * non-debuggable builds, and wires the entries to two shared listener fields. The click listener
 * dispatches on the preference key. Clearing the library or the search index first asks for
 * confirmation, then runs a ClearDataTask in the background with a progress dialog, and a
 * successful result finishes the host activity. Changing storage shows a single-choice list of
 * storage directory paths handled by FolderSelectListener, and startTask runs a StorageChangeTask
 * on the serial executor. The listeners are fields, so they already exist when onCreatePreferences
 * attaches them.
 */
package org.valrito.noorreader.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.valrito.applicationupdate.ApplicationUpdate;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AboutActivity;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.Font;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.search.SearchType;
import org.valrito.util.Language;

import unnamed.ArrayUtil;
import unnamed.BackgroundTask;
import unnamed.CancelListener;
import unnamed.DialogHelper;
import unnamed.FileUtil;
import unnamed.FolderSelectListener;
import unnamed.LanguageSelectListener;
import unnamed.ResultCallback;
import unnamed.StorageChangeTask;
import unnamed.ToastFactory;

public class SettingsPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Assigned in onCreatePreferences to the change-storage entry, whose summary starts as the
     * configured storage path. Being public, it is reachable from outside this class.
     */
    public Preference storagePreference;

    /**
     * One listener serves every clickable entry. It compares the key against string resources in
     * order and returns true when a branch handled the click. The change-storage branch has no
     * return of its own, so after showing its dialog it reaches the final return false.
     */
    public Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Resources resources = getResources();
            String key = preference.getKey();
            if (key.equals(resources.getString(R.string.settings_pref_delete_library))) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    // Positive dismisses the dialog and starts clearing the library. Negative only
                    // dismisses it. No other button id does anything.
                    public void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                ClearDataTask task = new ClearDataTask(ClearDataTask.ClearCommand.Clear_Library_DATA);
                                task.executeWithProgress(getContext(), R.string.progress_please_wait);
                                // The callback is attached after the task has been started. A true
                                // result finishes the host activity, and false leaves the screen
                                // open.
                                task.callback = new ResultCallback() {
                                    @Override
                                    public void onResult(Object value) {
                                        // Casting to boolean unboxes the value, so a null value
                                        // would throw here.
                                        boolean b = (boolean) value;
                                        if (b) {
                                            getActivity().finish();
                                        }
                                    }
                                };
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                        }
                    }
                };
                DialogHelper.showConfirmDialog(getActivity(), R.string.lbl_confirm_delete_library, onClickListener);
                return true;
            }
            else if (key.equals(resources.getString(R.string.settings_pref_delete_search))) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    // Same flow as the library branch, but the task clears the search index and
                    // then reloads the library books.
                    public void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_POSITIVE:
                                dialog.dismiss();
                                ClearDataTask task = new ClearDataTask(ClearDataTask.ClearCommand.Clear_Search_DATA);
                                task.executeWithProgress(getContext(), R.string.progress_please_wait);
                                task.callback = new ResultCallback() {
                                    @Override
                                    public void onResult(Object value) {
                                        boolean b = (boolean) value;
                                        if (b) {
                                            getActivity().finish();
                                        }
                                    }
                                };
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                dialog.dismiss();
                        }
                    }
                };
                DialogHelper.showConfirmDialog(getActivity(), R.string.lbl_confirm_delete_search, onClickListener);
                return true;
            }
            else if (key.equals(resources.getString(R.string.settings_pref_language))) {
                FragmentActivity context = getActivity();

                // Recorded before the dialog appears, so the flag stays set even if the user
                // cancels.
                Configuration.getInstance().putPreferenceByKey(ConfigKey.IS_ASKED_LANGUAGE, Boolean.TRUE);

                View view = LayoutInflater.from(context).inflate(R.layout.language_select_dialog, null);
                // Exactly one radio button is checked: Persian when the configured language is fa,
                // English for any other language.
                boolean checkedPersian = Configuration.getInstance().getLanguage() == Language.fa;
                ((RadioButton) view.findViewById(R.id.fa)).setChecked(checkedPersian);
                ((RadioButton) view.findViewById(R.id.en)).setChecked(!checkedPersian);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_App_Dialog_Base);
                builder.setTitle(R.string.lbl_language);
                builder.setView(view);
                builder.setPositiveButton(R.string.btn_ok, new LanguageSelectListener(view, context));
                builder.setNegativeButton(R.string.btn_cancel, new CancelListener());

                AlertDialog dialog = builder.create();
                Window window = dialog.getWindow();
                // The dialog window is sized to wrap its content before it is shown.
                window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.show();
                DialogHelper.applyDialogStyle(dialog);

                return true;
            }
            else if (key.equals(resources.getString(R.string.settings_pref_clear_search_history))) {
                Configuration configuration = Configuration.getInstance();
                // These are the same three search types that onCreatePreferences checks when
                // deciding whether this entry is enabled.
                configuration.clearSearchHistory(SearchType.BOOK_TITLE);
                configuration.clearSearchHistory(SearchType.BOOK_CONTENT);
                configuration.clearSearchHistory(SearchType.BOOK_AUTHOR);
                ToastFactory.getInstance().makeText(getActivity(), R.string.settings_ack_clear_search_history).show();
                // With every history cleared, the entry is disabled and made unselectable so it
                // cannot be clicked again on this screen.
                preference.setEnabled(false);
                preference.setSelectable(false);

                return true;
            }
            else if (key.equals(resources.getString(R.string.settings_pref_change_storage))) {
                List<File> dirs = FileUtil.getStorageDirectories();
                // The paths are collected in the order getStorageDirectories returns them. That
                // order is the order of the dialog items, so selectedIndex refers to it.
                ArrayList<String> dirNames = new ArrayList<>();
                for (File file : dirs) {
                    dirNames.add(file.getPath());
                }

                // MaterialDialog items take a CharSequence array, so the list is copied into one
                // of exactly its size.
                CharSequence[] cs = new CharSequence[dirNames.size()];
                dirNames.toArray(cs);
                String storagePath = Configuration.getInstance().getStorageDirectoryPath();
                int selectedIndex = ArrayUtil.indexOf(cs, storagePath);

                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                        .positiveText(R.string.btn_ok)
                        .negativeText(R.string.btn_cancel)
                        .typeface(Font.MEDIUM.getTypeface(), Font.REGULAR.getTypeface())
                        .items(cs).itemsGravity(GravityEnum.START)
                        .itemsCallbackSingleChoice(selectedIndex, new FolderSelectListener(SettingsPreferenceFragment.this));
                // The dialog opens with the current storage path preselected. The chosen folder is
                // handled by FolderSelectListener, which is given this fragment.
                builder.show();
            }
            else if (key.equals(resources.getString(R.string.settings_pref_about_us))) {
                // AboutActivity receives the page title and the asset file name as the extras
                // "title" and "asset_file". Only this branch sets
                // FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY.
                startActivity(new Intent(getActivity(), AboutActivity.class)
                        .putExtra("title", getString(R.string.about_us))
                        .putExtra("asset_file", "about.html").setFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));

                return true;
            }
            else if (key.equals(resources.getString(R.string.settings_pref_release_notes))) {
                startActivity(new Intent(getActivity(), AboutActivity.class)
                        .putExtra("title", getString(R.string.release_notes))
                        .putExtra("asset_file", "release_note.html"));

                return true;
            } else if (key.equals(resources.getString(R.string.settings_pref_check_for_update))) {
                ApplicationUpdate.getInstance().checkForUpdate(getActivity(), true, null);
                return true;
            }

            return false;
        }
    };

    /**
     * Returning true lets androidx.preference save the new value, and returning false rejects it.
     * Only the auto-create-search-index key is accepted, so a change reported for the storage
     * entry is not saved.
     */
    public Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            Resources resources = getResources();

            if (preference.getKey().equals(resources.getString(R.string.settings_pref_auto_create_search_index))) {
                return true;
            }
            else
                return false;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The list divider drawable and its height come from resources once the host activity
        // exists.
        super.onActivityCreated(savedInstanceState);
        setDivider(ContextCompat.getDrawable(getContext(), R.drawable.abc_list_divider_holo_light));
        setDividerHeight(getResources().getDimensionPixelSize(R.dimen.settings_list_divider_height));
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
        // Each findPreference lookup below expects its key in app_preferences. A missing key
        // yields null, and the next call on it throws.
        addPreferencesFromResource(R.xml.app_preferences);

        Preference createSearchIndex = findPreference(getResources().getString(R.string.settings_pref_auto_create_search_index));
        createSearchIndex.setOnPreferenceChangeListener(changeListener);
        // In non-debuggable builds, this entry, delete-library and the two how-to entries are
        // removed from the screen after their listeners are set.
        if (!ReaderApp.isDebuggable()) {
            getPreferenceScreen().removePreference(createSearchIndex);
        }

        Preference deleteLibrary = findPreference(getResources().getString(R.string.settings_pref_delete_library));
        deleteLibrary.setOnPreferenceClickListener(clickListener);
        if (!ReaderApp.isDebuggable()) {
            getPreferenceScreen().removePreference(deleteLibrary);
        }

        Preference deleteSearch = findPreference(getResources().getString(R.string.settings_pref_delete_search));
        deleteSearch.setOnPreferenceClickListener(clickListener);
        File searchDir = FileUtil.getFile("index");
        // exists() is tested first, so listFiles is not reached for a missing directory. The entry
        // is enabled only when the index directory holds at least one file.
        deleteSearch.setEnabled(searchDir.exists() && searchDir.listFiles().length > 0);

        Preference clearSearchHistory = findPreference(getResources().getString(R.string.settings_pref_clear_search_history));
        clearSearchHistory.setOnPreferenceClickListener(clickListener);
        Configuration configuration = Configuration.getInstance();
        // Enabled when any of the three histories has entries. Clearing them disables the entry
        // again.
        boolean isEnabled = !configuration.getSearchHistory(SearchType.BOOK_TITLE).isEmpty()
                || !configuration.getSearchHistory(SearchType.BOOK_CONTENT).isEmpty()
                || !configuration.getSearchHistory(SearchType.BOOK_AUTHOR).isEmpty();
        clearSearchHistory.setEnabled(isEnabled);
        clearSearchHistory.setSelectable(isEnabled);

        Preference language = findPreference(getResources().getString(R.string.settings_pref_language));

        Configuration config = Configuration.getInstance();
        Language lang = config.getLanguage();
        // For Language.fa this looks up a string resource named "language_fa". getIdentifier
        // returns 0 when no such resource exists, and then the summary stays unset.
        int id = getResources().getIdentifier("language_" + lang.name().toLowerCase(), "string", getContext().getPackageName());
        if (id > 0) {
            language.setSummary(getString(id));
        }

        // The language entry is removed in every build type, after its summary has been set.
        getPreferenceScreen().removePreference(language);

        storagePreference = findPreference(getResources().getString(R.string.settings_pref_change_storage));
        storagePreference.setOnPreferenceClickListener(clickListener);
        storagePreference.setOnPreferenceChangeListener(changeListener);
        // The summary shows the storage path configured when the screen is created.
        storagePreference.setSummary(Configuration.getInstance().getStorageDirectoryPath());

        if (!ReaderApp.isDebuggable()) {
            getPreferenceScreen().removePreference(findPreference(getResources().getString(R.string.settings_pref_how_to_search)));
            getPreferenceScreen().removePreference(findPreference(getResources().getString(R.string.settings_pref_how_to_download_bookmark)));
        }

        Preference about = findPreference(getResources().getString(R.string.settings_pref_about_us));
        about.setOnPreferenceClickListener(clickListener);

        String currentVersion = null;
        try {
            PackageInfo packageInfo = ReaderApp.appContext.getPackageManager().getPackageInfo(ReaderApp.appContext.getPackageName(), 0);
            // If the package lookup throws, currentVersion stays null, and the concatenation below
            // appends the text "null".
            currentVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        about.setSummary(getString(R.string.app_version) + currentVersion);

        Preference releaseNote = findPreference(getResources().getString(R.string.settings_pref_release_notes));
        releaseNote.setOnPreferenceClickListener(clickListener);

        Preference checkForUpdate = findPreference(getResources().getString(R.string.settings_pref_check_for_update));
        checkForUpdate.setOnPreferenceClickListener(clickListener);
    }

    /**
     * Runs one clear command off the UI thread. The result is true when the chosen reset finishes
     * and false when it throws.
     */
    public static class ClearDataTask extends BackgroundTask<Void, Void, Boolean> {
        public enum ClearCommand {
            Clear_Library_DATA, Clear_Search_DATA
        }

        public ClearCommand command;

        public ClearDataTask(ClearCommand command) {
            this.command = command;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                switch (command) {
                    case Clear_Library_DATA:
                        ReaderApp.resetData();
                        return true;
                    case Clear_Search_DATA:
                        // The search index is reset before the library books are reloaded.
                        ReaderApp.resetSearchIndex();
                        ReaderApp.getBookService().loadLibraryBooks();
                        return true;
                }
            } catch (Exception e) {
            }

            return false;
        }
    }

    /**
     * Creates a StorageChangeTask for the new directory path and attaches a progress dialog before
     * execution starts. SERIAL_EXECUTOR runs it one at a time, in order, with any other tasks
     * queued on that executor.
     */
    public static void startTask(SettingsPreferenceFragment fragment, String newDirPath) {
        StorageChangeTask storageChangeTask = new StorageChangeTask(fragment, newDirPath);
        storageChangeTask.progressDialog = DialogHelper.createProgressDialog(fragment.getActivity(), fragment.getString(R.string.move_data_progress_message));
        storageChangeTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}

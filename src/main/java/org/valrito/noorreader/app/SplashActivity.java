/*
 * Shows the splash screen for at least delayMillis and then routes to the intro, the store or the
 * library. The first time it finds the bundled asset archive, it runs DataLoadTask to unpack it
 * and register its books. proceedToNext polls the task through the handler until isFinished
 * reports that every extracted entry has reported success or failure. DataLoadTask follows the
 * ExtractionManager callbacks for each book, updates the progress bar, and sets
 * INTERNAL_DATA_LOADED so the unpacking is not repeated. onCreate also keeps the launch counters
 * the rating prompt reads.
 */
package org.valrito.noorreader.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.artifex.mupdfdemo.AsyncTask;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.valrito.noorreader.R;
import org.valrito.noorreader.content.Ownership;
import org.valrito.noorreader.intro.ActivityIntro;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.library.ui.LibraryActivity;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.store.ui.StoreActivity;
import org.valrito.noorreader.util.AnalyticsUtil;

import unnamed.ArchiveException;
import unnamed.ArchiveExtractor;
import unnamed.ArchiveInfo;
import unnamed.ArrayUtil;
import unnamed.AssetReader;
import unnamed.BookContext;
import unnamed.BookEntryMapper;
import unnamed.BookFile;
import unnamed.CatalogData;
import unnamed.DialogHelper;
import unnamed.ExtractionManager;
import unnamed.FileSearch;
import unnamed.FileUtil;
import unnamed.FileUtils;
import unnamed.FontUtil;
import unnamed.MessageBuilder;
import unnamed.NetworkUtil;
import unnamed.ProceedRunnable;
import unnamed.RatePrompt;
import unnamed.StorageDialogListener;
import unnamed.SubjectEntryMapper;
import unnamed.ToastFactory;

public class SplashActivity extends Activity {

    /**
     * 1500 ms serves as both the first delay and the polling interval while data loads.
     */
    public int delayMillis = 1500;
    public Handler handler;
    /**
     * Stays null when no data load is needed, and proceedToNext treats null as finished.
     */
    public DataLoadTask dataLoadTask;

    /**
     * Re-posts itself every delayMillis until the data load finishes. Without a subscription the
     * intro opens until it has been seen once; then an empty library on a connected device opens
     * the store, and otherwise the library opens.
     */
    public static void proceedToNext(SplashActivity activity) {
        if (activity.dataLoadTask != null && !activity.dataLoadTask.isFinished()) {
            activity.handler.postDelayed(new ProceedRunnable(activity), activity.delayMillis);
        } else {
            // currentStatus is read right after this, so it reflects an earlier check, not the one
            // just started.
            ReaderApp.startSubscriptionCheck();
            boolean showIntro = Subscription.getInstance().currentStatus != Subscription.Status.SUBSCRIBED
                    && !Configuration.getInstance().preferences.getBoolean(ConfigKey.SUBSCRIPTION_INTRO_VISITED.getKey(), false);
            activity.overridePendingTransition(R.anim.pull_in_left,
                    R.anim.hold);
            if (showIntro) {
                activity.startActivity(new Intent(activity, ActivityIntro.class));
            } else if (LibraryDataProvider.getInstance().isLibraryEmpty() && NetworkUtil.isConnected(activity)) {
                StoreActivity.launch(activity);
            } else {
                LibraryActivity.launch(activity);
            }
            // Finishing the splash keeps Back on the next screen from returning to it.
            activity.finish();
        }
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ReaderApp.applyLocale(this);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ReaderApp.applyLocale(this);

        handler = new Handler();

        setContentView(R.layout.activity_splash);

        if (ReaderApp.isDebuggable()) {
            findViewById(R.id.debug).setVisibility(View.VISIBLE);
        }

        // An unwritable storage directory shows a non-cancelable alert, but the routing below is
        // still scheduled.
        if (!new File(Configuration.getInstance().getStorageDirectoryPath()).canWrite()) {
            StorageDialogListener dialogClickListener = new StorageDialogListener(this);
            DialogHelper.showAlert(this, getString(R.string.media_apprunning), dialogClickListener).setCancelable(false);
        }


        if (!Configuration.getInstance().preferences.getBoolean(ConfigKey.INTERNAL_DATA_LOADED.getKey(), false)) {
            try {
                if (!Configuration.getInstance().preferences.getBoolean(ConfigKey.INTERNAL_DATA_LOADED.getKey(), false)) {
                    // When the asset is absent the flag is set right away, so later launches skip
                    // this check.
                    boolean exists =
                            ArrayUtil.contains(getAssets().list("data"), "betadata.jpg");
                    if (!exists) {
                        Configuration.getInstance().putPreferenceByKey(ConfigKey.INTERNAL_DATA_LOADED, true);
                    } else {
                        dataLoadTask = new DataLoadTask();
                        // Runs on the serial executor of the AsyncTask class imported here.
                        dataLoadTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }
            } catch (Exception ignored) {}
        }

        // initial handler
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // close this activity
                proceedToNext(SplashActivity.this);
            }
        }, delayMillis);


        // Records install date and launch count for the rating prompt.
        Date previousInstallDate = RatePrompt.installDate;
        // Rating prompt counters live in their own preferences file.
        SharedPreferences sharedPreferences = getSharedPreferences("RateThisApp", 0);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // On the first launch the install date comes from the package's firstInstallTime, or the
        // current time if the lookup fails.
        if (sharedPreferences.getLong("rta_install_date", 0L) == 0L) {
            Date date = new Date();
            PackageManager packageManager = getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
                date = new Date(packageInfo.firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            editor.putLong("rta_install_date", date.getTime());
            date.toString();
        }
        // The launch count rises by one on each onCreate and is committed before being read back
        // below.
        editor.putInt("rta_launch_times", sharedPreferences.getInt("rta_launch_times", 0) + 1);
        editor.commit();
        // Read back after the commit, so these values include this launch.
        RatePrompt.installDate = new Date(sharedPreferences.getLong("rta_install_date", 0L));
        RatePrompt.launchTimes = sharedPreferences.getInt("rta_launch_times", 0);
        RatePrompt.optOut = sharedPreferences.getBoolean("rta_opt_out", false);
        RatePrompt.askLaterDate = new Date(sharedPreferences.getLong("rta_ask_later_date", 0L));
        SharedPreferences ratePreferences = getSharedPreferences("RateThisApp", 0);
        MessageBuilder.newBuilderOf("Install Date: ").append(new Date(ratePreferences.getLong("rta_install_date", 0L))).toString();
        ratePreferences.getInt("rta_launch_times", 0);
        ratePreferences.getBoolean("rta_opt_out", false);
        RatePrompt.config = new RatePrompt.Config(7, 10);
    }

    /**
     * An inner class, so it can reach the activity's views and strings; it listens to
     * ExtractionManager for each archive key it registers.
     */
    public class DataLoadTask extends AsyncTask<Void, String, Void> implements ArchiveExtractor.Listener {

        public static final int STATE_IDLE = 0;
        /**
         * progressCount drives the progress bar; successCount + failCount is compared with
         * entries.size() to detect completion.
         */
        public int progressCount;
        public int successCount;
        public int failCount;
        /** Set as onPostExecute begins: the task's status turns FINISHED only after it. */
        public boolean loaded;

        public TextView statusText;
        public TextView percentText;

        public Map<String, BookFile> entries;
        public ProgressBar progressBar;

        /**
         * Extracts into the external cache directory, or into the internal one when that is null
         * or missing. Exceptions in the setup or the loop are caught and leave
         * INTERNAL_DATA_LOADED false, so the next launch tries again.
         */
        public Void loadBetaData() {
            try {
                Context context = FileUtil.context;
                File targetDir = null;
                try {
                    targetDir = FileUtil.context.getExternalCacheDir();
                    // getExternalCacheDir can return null; the resulting exception is ignored and
                    // the check below switches to the internal cache.
                    targetDir.mkdirs();
                } catch (Exception ignored) {}
                if (targetDir == null || !targetDir.exists()) {
                    targetDir = FileUtil.context.getCacheDir();
                    if (!targetDir.exists()) {
                        targetDir.mkdirs();
                    }
                }

                FileUtils.extract(SplashActivity.this, "assets://data/betadata.jpg", targetDir.getAbsolutePath());

                // Taken after extraction, so it lists everything unpacked, including an index
                // directory; invalid files are simply skipped.
                File[] files = targetDir.listFiles();
                entries = new HashMap<String, BookFile>(files.length);

                File indexDir = new File(targetDir, "index");
                // A non-empty bundled index replaces the app's index directory.
                if (indexDir.exists() && indexDir.isDirectory() && indexDir.list().length > 0) {
                    File dest = FileUtil.getDirectory("index");
                    FileUtil.delete(dest);
                    FileSearch.copy(indexDir, dest, null, true);
                }

                for (File file : files) {
                    try {
                        BookFile betaDataFile = new BookFile(SplashActivity.this, file);
                        if (betaDataFile.isValid()) {
                            String key = betaDataFile.archive.file.getPath();
                            entries.put(key, betaDataFile);
                            // The listener is registered before saving, so the callbacks for this
                            // key are counted.
                            ExtractionManager.getInstance().addListener(key, this);

                            // Books already in the library are not saved again, but they stay in
                            // entries and still count toward completion.
                            if (!LibraryDataProvider.getInstance().documentExists(betaDataFile.archive.metadata.getId())) {
                                BookContext bookContext = betaDataFile.isValid() ? betaDataFile.bookContext : null;
                                bookContext.ownership = Ownership.IN_APP;
                                // A failed save drops the key from entries and from
                                // ExtractionManager, so isFinished does not wait on it.
                                if (!bookContext.save()) {
                                    entries.remove(key);
                                    ExtractionManager.getInstance().remove(key);
                                }
                            }
                        }
                    } catch (ArchiveException e) {
                        e.printStackTrace();
                    }
                }

                // The catalog loads before the flag is set; catalog errors are swallowed inside
                // loadCatalog and do not stop the flag.
                loadCatalog();
                Configuration.getInstance().putPreferenceByKey(ConfigKey.INTERNAL_DATA_LOADED, true);
            } catch (Exception ignored) { ignored.printStackTrace();}
            return null;
        }

        @Override
        public Void doInBackground(Void... params) {
            return loadBetaData();
        }

        @Override
        public void onFileProgress(String entryName) {
            ++progressCount;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(progressCount);
                    percentText.setText(
                            String.valueOf(progressBar.getProgress() * 100 / progressBar.getMax())
                                    + '%');
                }
            });
        }

        @Override
        public void onComplete(String entryName, ArchiveInfo archiveInfo) {
            ++successCount;
            updateStatus();
        }

        @Override
        public void onError(String entryName, Exception e) {
            ++failCount;
            updateStatus();
        }

        @Override
        public void onCancel(String entryName) {
            // A cancelled entry counts as a failure.
            ++failCount;
            updateStatus();
        }

        /**
         * True once loading has ended and every entry has succeeded or failed; a load that found
         * no valid books, or never assigned entries, counts as finished when loading ends.
         */
        public boolean isFinished() {
            return loaded
                    && (entries == null
                    || (successCount + failCount) == entries.size());
        }

        /**
         * Does nothing until isFinished. It then stops listening, deletes the cache directory, and
         * shows a toast with the failure count when any entry failed.
         */
        public final void updateStatus() {
            if (isFinished()) {
                ExtractionManager.getInstance().removeListener(this);
                FileUtil.delete(FileUtil.getCacheDirectory());
                if (failCount > 0) {
                    ToastFactory toastFactory = ToastFactory.getInstance();
                    toastFactory.makeText(SplashActivity.this, getString(R.string.info_data_load_failed, failCount)).show();
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            successCount = 0;
            progressCount = 0;
            failCount = 0;
            View messageButton = findViewById(R.id.splashPanel);
            messageButton.setVisibility(View.VISIBLE);
            FontUtil.applyTypeface(messageButton, Font.REGULAR.getTypeface());

            progressBar = (ProgressBar) findViewById(R.id.progressBar1);
            statusText = (TextView) findViewById(R.id.textView);
            percentText = (TextView) findViewById(R.id.status);

            statusText.setText(getString(R.string.preparing_books_message));
            progressBar.setIndeterminate(true);
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            loaded = true;
            progressBar.setIndeterminate(false);
            if (entries != null) {
                progressBar.setMax(entries.size());
            }
            updateStatus();
            AnalyticsUtil.analytics.logEvent("browse_sd_card", null);
        }

        /**
         * Reads the s.json asset with Gson, maps its books and subjects through the two mappers,
         * and hands both lists to the library. Any exception is printed and ignored.
         */
        public final void loadCatalog() {
            try {
                String catalogJson = AssetReader.readText(SplashActivity.this, "s.json");
                CatalogData result = AppGson.GSON.fromJson(catalogJson, CatalogData.class);
                List books = (List) ((Stream) result.getBooks().stream())
                        .map(BookEntryMapper.INSTANCE)
                        .collect(Collectors.toList());
                List subjects = (List) ((Stream) result.getSubjects().stream())
                        .map(SubjectEntryMapper.INSTANCE)
                        .collect(Collectors.toList());
                LibraryDataProvider.getInstance().replaceSubjects(subjects, books);
            } catch (Exception ignored) {ignored.printStackTrace();}
        }

    }

}

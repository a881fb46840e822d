/*
 * Runs process-wide startup and maintenance for the reader. attachBaseContext stores the base
 * context in static fields and applies the saved locale before onCreate runs. onCreate then
 * creates the account instance, migrates data from older installs, binds the book service,
 * configures toasts and the image loader, and starts NTP time sync and the connectivity receiver.
 * resetData and resetSearchIndex tear down downloads, open documents, books, the index and the
 * cache through deleteFile, which renames a directory to a trash path and deletes it in the
 * background; migrateData clears any leftover trash on every start. Subscription checks and NTP
 * sync each run as a single in-flight AsyncTask, and a finished NTP sync always triggers a
 * subscription status refresh.
 */
package org.valrito.noorreader.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;

import com.google.firebase.messaging.FirebaseMessaging;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.util.Locale;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.R;
import org.valrito.noorreader.bookserivce.BookService;
import org.valrito.noorreader.bookserivce.IndexManager;
import org.valrito.noorreader.library.LibraryDataProvider;
import org.valrito.noorreader.search.service.Indexer;
import org.valrito.noorreader.store.StoreService;
import org.valrito.noorreader.store.Subscription;
import org.valrito.noorreader.util.AppWidgetConfigChangeService;

import unnamed.AccountConfig;
import unnamed.AccountSyncTask;
import unnamed.ApiResult;
import unnamed.AppImageDownloader;
import unnamed.AppSetup;
import unnamed.BackgroundTask;
import unnamed.Book;
import unnamed.BookModel;
import unnamed.ConnectivityReceiver;
import unnamed.DocumentFactory;
import unnamed.DownloadManager;
import unnamed.FileUtil;
import unnamed.Formatter;
import unnamed.ListItemLayout;
import unnamed.NetworkUtil;
import unnamed.RemoteConfig;
import unnamed.SdkInitializer;
import unnamed.ServiceConnector;
import unnamed.SubscriptionInfo;
import unnamed.TimeSync;
import unnamed.TimeSyncCache;
import unnamed.TimeSyncLog;
import unnamed.ToastFactory;

public class ReaderApp extends Application {

    /**
     * Each time connectivity returns, this restarts the subscription check and the account sync
     * when logged in; with the clock synced it refreshes a status other than SUBSCRIBED, and
     * otherwise retries NTP sync.
     */
    public ConnectivityReceiver lifecycleListener = new ConnectivityReceiver(new ConnectivityReceiver.Listener() {
        @Override
        public void onConnected() {
            // Safe to call on every reconnect: startSubscriptionCheck starts nothing while an
            // earlier check is still pending or running.
            startSubscriptionCheck();
            if (INoorAccount.getInstance().isLoggedIn()) {
                new AccountSyncTask().execute();
            }
            if (TimeSync.isInitialized()) {
                if (!Subscription.getInstance().isSubscribed()) {
                        Subscription.getInstance().refreshStatus();
                }
            } else {
                // When the sync finishes, its onPostExecute refreshes the subscription status, so
                // the not-initialized branch needs no refresh of its own.
                startNtpSync();
            }
        }

        @Override
        public void onDisconnected() {
        }
    });

    /**
     * Keeps the last started sync so startNtpSync can tell whether one is still pending or
     * running.
     */
    public NtpSyncTask ntpTask;
    /**
     * Static so that SplashActivity can start or reuse the check without holding the Application
     * instance.
     */
    public static SubscriptionCheckTask subscriptionTask;

    /**
     * Static synchronized, so it locks ReaderApp.class, the same lock closeStaleDocuments takes;
     * the nested call re-enters that lock. Downloads are cancelled first so nothing keeps writing
     * into the books directory. Documents are closed before their books are deleted, and the
     * library database is closed before the directories go.
     */
    public static synchronized void resetData() {
        DownloadManager.getInstance().cancelAll();

        closeStaleDocuments();

        getBookService().deleteAllBooks();

        resetSearchIndex();

        BookModel.getInstance().clear();
        LibraryDataProvider.getInstance().closeDatabase();

        deleteFile(FileUtil.getDirectory("books"), true);

        deleteFile(FileUtil.getCacheDirectory(), true);
    }

    /**
     * Closes each open document whose id the IndexManager does not hold, so documents still being
     * indexed stay open; an exception from one document is swallowed and the loop moves on to the
     * rest.
     */
    public static synchronized void closeStaleDocuments() {
        for (Book document : DocumentFactory.getDocuments()) {
            try {
                if (document.isOpen() && !IndexManager.getInstance().contains(document.getId())) {
                    document.close();
                }
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * In background mode the path is renamed to its trash path first, which frees the original
     * path at once, and the contents are removed asynchronously; if the rename fails it falls back
     * to a blocking delete. Returns false only when an exception is thrown.
     */
    public static boolean deleteFile(File file, boolean deleteInBackground) {
        try {
            if (deleteInBackground) {
                File renameTo = FileUtil.getTrashFile(file);
                if (file.renameTo(renameTo)) {
                    FileUtil.deleteAsync(renameTo);
                } else {
                    FileUtil.delete(file);
                }
            } else {
                FileUtil.delete(file);
            }
            return true;

        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Indexing jobs are cancelled and the indexer closed before the index directory is deleted, so
     * no open handle points into it. SEARCH_INDEX_HANDLED is cleared only when deleteFile returned
     * true.
     */
    public static void resetSearchIndex() {

        IndexManager.getInstance().cancelAll();
        Indexer.close();

        Formatter.reset();
        if (deleteFile(FileUtil.getDirectory("index"), true)) {
            Configuration.getInstance().putPreferenceByKey(ConfigKey.SEARCH_INDEX_HANDLED, false);
        }
        deleteFile(FileUtil.getDirectory("index_log"), true);
    }

    public static BookService getBookService() {
        // Resolves the service bound in onCreate through ServiceConnector using its LocalBinder
        // type.
        return ServiceConnector.getInstance().getService(BookService.class, BookService.LocalBinder.class);
    }

    /**
     * Needs appContext, so it works only after attachBaseContext; it returns 0 when the package
     * lookup fails.
     */
    public static int getVersionCode() {
        int version = 0;
        try {
            PackageInfo packageInfo =
                    appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return version;
    }

    /**
     * The whole block runs only when the installed versionCode is above the stored
     * LAST_INSTALLED_VERSION (0 on a first install). Example: upgrading from 27 to 35 skips the
     * <=2 step, resets the index (27<28), removes two preference keys (27<30), deletes the samples
     * directory (the new code 35<41), then sets VERSION_FIRST_RUN and stores 35, so a later launch
     * of 35 skips everything. The <41 step tests the new code, not the stored one.
     */
    public final void migrateData() {
        try {
            SharedPreferences preferences = Configuration.getInstance().preferences;
            int lastInstalledVerionCode =
                    preferences.getInt(ConfigKey.LAST_INSTALLED_VERSION.getKey(), 0);
            int versionCode =
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            if (versionCode > lastInstalledVerionCode) {

                if (lastInstalledVerionCode <= 2) {
                    File pathWithDataDir =
                            new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName());
                    File pathWithDataDir2 =
                            new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/data/" + getPackageName());
                    FileUtil.delete(pathWithDataDir);
                    FileUtil.delete(pathWithDataDir2);
                }

                if (lastInstalledVerionCode < 28) {
                    resetSearchIndex();
                }

                if (lastInstalledVerionCode < 30) {
                    Configuration.getInstance().preferences.edit().remove(ConfigKey.SERIES_SUBJECT_TIMESTAMP.getKey()).commit();
                    Configuration.getInstance().preferences.edit().remove(ConfigKey.DEVICE_ID.getKey()).commit();
                }

                if (versionCode < 41) {
                    FileUtil.delete(FileUtil.getFile(Configuration.samplesDirectory));
                }

                Configuration config = Configuration.getInstance();
                // VERSION_FIRST_RUN is raised when the stored version differs; storing versionCode
                // just after makes the next launch of the same build skip this block.
                if (versionCode != config.preferences.getInt(ConfigKey.LAST_INSTALLED_VERSION.getKey(), 0)) {
                    config.putPreferenceByKey(ConfigKey.VERSION_FIRST_RUN, true);
                }
                config.putPreferenceByKey(ConfigKey.LAST_INSTALLED_VERSION, versionCode);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // These run outside the try, so trash left by deleteFile's background mode is cleared on
        // every start, even when the migration threw.
        FileUtil.deleteAsync(FileUtil.getTrashFile(FileUtil.getDirectory("books")));
        FileUtil.deleteAsync(FileUtil.getTrashFile(FileUtil.getDirectory("index")));
        FileUtil.deleteAsync(FileUtil.getTrashFile(FileUtil.getCacheDirectory()));
    }

    /**
     * Set in attachBaseContext and read by the static helpers; null before that point.
     */
    public static Context appContext;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigned before applyLocale, which reads ReaderApp.appContext for display metrics.
        ReaderApp.appContext = base;
        FileUtil.context = base;
        applyLocale(this);
    }

    public static void initImageLoader(Context context) {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        //  ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);

        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        // The disk cache lives in the same cache directory that resetData and SplashActivity's
        // data load delete.
        config.diskCache(new UnlimitedDiskCache(FileUtil.getCacheDirectory()));
        // 32 * 1024 * 1024 = 33,554,432 bytes on disk; the memory cache below is 4 MiB = 4,194,304
        // bytes.
        config.diskCacheSize(32 * 1024 * 1024);
        config.memoryCacheSize(4 * 1024 * 1024);
        // LIFO makes the most recently requested image load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.threadPoolSize(10);
        config.imageDownloader(new AppImageDownloader(context));

        ImageLoaderConfiguration imageLoaderConfig = config.build();
        ImageLoader.getInstance().init(imageLoaderConfig);
    }

    /**
     * Returns a boxed Boolean: true only when the FLAG_DEBUGGABLE bit is set, false when it is
     * clear or the lookup fails.
     */
    public static Boolean isDebuggable() {
        int flags = 0;
        try {
            flags = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), 0).flags;
            if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    /**
     * Allows one check at a time: a PENDING or RUNNING task blocks a new one. A FINISHED AsyncTask
     * cannot be executed again, so a fresh one is created.
     */
    public static void startSubscriptionCheck() {
        if (subscriptionTask == null ||
                subscriptionTask.getStatus() == AsyncTask.Status.FINISHED) {
            subscriptionTask = new SubscriptionCheckTask();
            subscriptionTask.execute();
        }
    }

    /**
     * The locale is built from the language enum constant's name, made the JVM default, and
     * written into the given context's resource configuration. Display metrics come from
     * appContext, so that must be set first; any exception returns false.
     */
    public static boolean applyLocale(Context context) {
        try {
            Locale locale = new Locale(Configuration.getInstance().getLanguage().name());
            Locale.setDefault(locale);
            android.content.res.Configuration configuration =
                    context.getResources().getConfiguration();
            configuration.locale = locale;
            context.getResources().updateConfiguration(configuration,
                    ReaderApp.appContext.getResources().getDisplayMetrics());
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Created first, before the migration and every other step that follows.
        INoorAccount.createInstance(appContext,
                AccountConfig.clientId,
                AccountConfig.clientSecret,
                "api user profile email mobile openid api.gateway.example offline_access",
                "portal.example");

        migrateData();

        ServiceConnector.getInstance().bind(BookService.class, BookService.LocalBinder.class, 1);
        ServiceConnector.getInstance().register(AppWidgetConfigChangeService.class, AppWidgetConfigChangeService.ConfigBinder.class);
        ToastFactory toastFactory = ToastFactory.getInstance();
        toastFactory.setBackground(R.drawable.toast_background);

        toastFactory.setTypeface(Font.REGULAR.getTypeface());
        toastFactory.setTextSize(appContext.getResources().getDimensionPixelSize(R.dimen.toast_text_size));
        initImageLoader(appContext);

        // Replaces the item layout constant through reflection, clearing its final modifier first.
        try {
        Field field = ListItemLayout.class.getDeclaredField("ITEM_LAYOUT");
        field.setAccessible(true);
        try {
            Field modifaiersField = Field.class.getDeclaredField("modifiers");
            modifaiersField.setAccessible(true);
            modifaiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The receiver is null because the field is static; it receives the preference list layout
        // id.
        field.set(null, R.layout.preference_list_fragment);

    } catch (Exception ex) {
        ex.printStackTrace();
    }

        // The crash and analytics SDK starts only when the remote flag is true.
        if (RemoteConfig.getInstance().getBoolean("app_center_enabled")) {
            AppCenter.start(this, "APP_CENTER_APP_SECRET",
                    Analytics.class, Crashes.class);
        }

        SdkInitializer.init(this);

        FirebaseMessaging.getInstance().subscribeToTopic("HajReader");
        AppSetup.run();

        startNtpSync();

        // Registered last, so onConnected can only fire once startup has finished.
        lifecycleListener.register(appContext);
    }

    /**
     * Returns true only when the store call has no error and reports an active subscription; an
     * answer also gives Subscription the reported subscription (none when inactive).
     */
    public static class SubscriptionCheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            StoreService storeService = StoreService.getInstance();
            storeService.hasSession();
            org.valrito.noorreader.store.StoreService.QueryParams queryParams = storeService.new QueryParams();
            queryParams.putVisitorId();
            queryParams.putDeviceId();
            // The query carries the visitor id and device id; the status call yields whether a
            // subscription is active.
            ApiResult<Boolean> result = storeService.executeResult(storeService.bookApi.getSubscriptionStatus(queryParams.params));
            // Hands the answer to Subscription: the subscription the sales API reports, or none.
            if (!result.hasError()) {
                ApiResult<SubscriptionInfo> info = result.getData()
                        ? storeService.executeResult(storeService.salesApi.getSubscriptionInfo(queryParams.params)) : null;
                // Example: status false leaves info null, so setInfo(null) clears the
                // subscription. Status true with an info error leaves Subscription unchanged while
                // the task still returns true.
                if (info == null || !info.hasError()) {
                    Subscription.getInstance().setInfo(info != null ? info.getData() : null);
                }
            }
            return !result.hasError() && result.getData();
        }
    }

    /**
     * Same single-task guard as startSubscriptionCheck; the task keeps the application context
     * rather than an activity.
     */
    public final void startNtpSync() {
        if (ntpTask == null ||
                ntpTask.getStatus() == AsyncTask.Status.FINISHED) {
            ntpTask = new NtpSyncTask(getApplicationContext());
            ntpTask.execute();
        }
    }

    public static class NtpSyncTask extends BackgroundTask<Void, Void, Boolean> {

        public Context context;

        public NtpSyncTask(Context context) {

            this.context = context;
        }

        /**
         * Returns false without work when the clock is already synced, or when a connected device
         * cannot resolve the NTP host. When no network is present it skips the lookup and still
         * attempts initialize.
         */
        public Boolean syncTime() {

            if (TimeSync.isInitialized()) {
                return false;
            }

            // Only verify the NTP host when a network is available.
            if (NetworkUtil.isConnected(context)) {
                boolean reachable;


                try {
                    // A host that cannot be resolved throws here and lands in the catch, which
                    // marks it unreachable.
                    InetAddress testAddress =
                            InetAddress.getByName("asia.pool.ntp.org");
                    reachable = !testAddress.equals("");
                } catch (Exception e) {
                    reachable = false;
                }

                if (!reachable) {
                    return false;
                }
            }

            try {
                // Each setting is written while holding the shared TimeSync instance's lock.
                TimeSync timeSync = TimeSync.instance;
                synchronized (timeSync) {
                    timeSync.ntpHost = "asia.pool.ntp.org";
                }
                synchronized (timeSync) {
                    TimeSyncLog.enabled = false;
                }
                Context cacheContext = context;
                synchronized (timeSync) {
                    TimeSyncCache cache = TimeSync.cache;
                    cache.preferences = cacheContext.getSharedPreferences("com.instacart.library.truetime.shared_preferences", 0);
                }
                // The lock is taken on the object withRootDelayMax returns; the connection timeout
                // is 6000 ms.
                synchronized (timeSync.withRootDelayMax(6000.0F)) {
                    TimeSync.connectionTimeout = 6000;
                }
                // initialize blocks this background thread; reaching the return without an
                // exception means success.
                timeSync.withResponseDelayMax(3000).initialize();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            return syncTime();
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            Subscription.getInstance().refreshStatus();
        }
    }
}

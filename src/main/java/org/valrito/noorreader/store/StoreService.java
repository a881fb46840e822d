/*
 * Wraps the reader's calls to two REST services, a book store API and a sales API, both built with
 * Retrofit over one shared OkHttp client. Most book calls start from
 * MessageBuilder.beginStoreAction, add their fields to a QueryParams map and pass the resulting
 * Retrofit call to executeResult or executeList. Those two turn exceptions into error codes
 * instead of throwing. hasSession runs before the sales requests and may fetch and save a guest
 * token. The class also builds encoded image and download URLs, caching image URLs per book, and
 * resolves local sample-book folders and database paths.
 */
package org.valrito.noorreader.store;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.valrito.account.INoorAccount;
import org.valrito.nbk.domain.metadata.DocFormat;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ReaderApp;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.content.EventChange;
import org.valrito.noorreader.app.ServerSetting;
import org.valrito.noorreader.store.model.WishingListType;
import org.valrito.noorreader.store.model.SeriesFilter;

import unnamed.ApiResponse;
import unnamed.BookApi;
import unnamed.BookEntry;
import unnamed.BookIdUtils;
import unnamed.BookManager;
import unnamed.BookSeries;
import unnamed.Book;
import unnamed.CryptoKeys;
import unnamed.CryptoUtil;
import unnamed.DefaultCodecFactory;
import unnamed.DocumentFactory;
import unnamed.FileUtil;
import unnamed.LicenseInfo;
import unnamed.ListResult;
import unnamed.LoaderResult;
import unnamed.MessageBuilder;
import unnamed.PlanItem;
import unnamed.SalesApi;
import unnamed.StringUtils;
import unnamed.VolumeInfo;
import unnamed.VolumeList;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class StoreService {

    /**
     * Created lazily by getInstance; the constructor is public too, so other instances can exist
     * beside this one.
     */
    public static StoreService service;
    public BookApi bookApi;
    public SalesApi salesApi;
    /**
     * Set once in the constructor from CryptoUtil.process on a CryptoKeys entry, then copied into
     * every request map that needs client credentials.
     */
    public String clientId;
    public String clientSecret;
    /**
     * Cover size in pixels, read once from dimension resources; every image URL carries it, so
     * cached URLs stay consistent for this instance.
     */
    public int coverWidth;
    public int coverHeight;
    /**
     * Maps a book id to its built image URL; the shown code only adds entries, never removes them.
     */
    public HashMap<String, String> imageUrlCache;

    public enum StoreEvent {
        WISHLIST_UPDATE
    }

    /**
     * Server language code, string resource for the title, and a bidi value: -1 for FA and AR, 1
     * for EN, 0 for UNKNOWN.
     */
    public enum StoreLanguage {
        FA(1, R.string.store_language_fa, -1),
        AR(2, R.string.store_language_ar, -1),
        EN(3, R.string.store_language_en, 1),
        UNKNOWN(-1, 0, 0);

        private int value;
        private int titleResId;
        private int bidi;

        StoreLanguage(int value, int titleResId, int bidi) {
            this.value = value;
            this.titleResId = titleResId;
            this.bidi = bidi;
        }

        public int getValue() {
            return value;
        }

        public String getTitle() {
            return ReaderApp.appContext.getString(titleResId);
        }

        public int getBidi() {
            return bidi;
        }

        /**
         * Parses the code and matches it against each constant's value: "2" gives AR, while "7" or
         * "x" (NumberFormatException, caught) gives UNKNOWN.
         */
        public static StoreLanguage fromValue(String value) {
            try {
                int intValue = Integer.parseInt(value);
                for (StoreLanguage lang : StoreLanguage.values())
                    if (lang.getValue() == intValue)
                        return lang;
            } catch (Exception ignore) {
            }
            return UNKNOWN;
        }
    }

    public static class BooksEvent {
        public BookManager books;
        public EventChange change;

        public BooksEvent(BookManager books, EventChange change) {
            this.books = books;
            this.change = change;
        }
    }

    /**
     * Inner rather than static, so the put methods can read the enclosing service's clientId and
     * clientSecret; each returns this so calls can be chained.
     */
    public class QueryParams {
        public HashMap<String, Object> params;

        public QueryParams() {
            params = new HashMap<>(6);
        }

        public QueryParams putDeviceId() {
            params.put("DeviceID", Configuration.getInstance().getDeviceId2());
            return this;
        }

        public QueryParams putPersonId() {
            params.put("InoorPersonID", INoorAccount.getInstance().userName);
            putClientCredentials();
            return this;
        }

        public QueryParams putClientCredentials() {
            params.put("ClientId", clientId);
            params.put("ClientSecret", clientSecret);
            return this;
        }

        public QueryParams putVisitorId() {
            // Passing true lets the saved guest token stand in when the account has no visitor id.
            params.put("VisitorId", getVisitorId(true));
            putClientCredentials();
            return this;
        }
    }

    /**
     * Synchronized so two threads calling first at the same time still get one shared instance.
     */
    public static synchronized StoreService getInstance() {
        if (service == null)
            service = new StoreService();
        return service;
    }

    /**
     * Both Retrofit instances share the client, so the 60-second connect timeout and the
     * ServerSetting.INSTANCE interceptor apply to store and sales calls alike;
     * ReaderApp.appContext must be ready before the first call.
     */
    public StoreService() {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(60, TimeUnit.SECONDS);
        httpClientBuilder.addInterceptor(ServerSetting.INSTANCE);
        OkHttpClient client = httpClientBuilder.build();
        Retrofit.Builder storeRestBuilder = new Retrofit.Builder();
        GsonConverterFactory gsonFactory = GsonConverterFactory.create(AppGson.GSON);
        storeRestBuilder.baseUrl("https://store.example/api/MobileBookReader/");
        storeRestBuilder.client(client);
        storeRestBuilder.addConverterFactory(gsonFactory);
        bookApi = storeRestBuilder.build().create(BookApi.class);

        Retrofit.Builder salesRestBuilder = new Retrofit.Builder();
        salesRestBuilder.baseUrl("https://shop.example/api/SalesAPI/");
        salesRestBuilder.client(client);
        salesRestBuilder.addConverterFactory(gsonFactory);
        salesApi = salesRestBuilder.build().create(SalesApi.class);

        coverWidth = ReaderApp.appContext.getResources().getDimensionPixelSize(R.dimen.book_cover_width);
        coverHeight = ReaderApp.appContext.getResources().getDimensionPixelSize(R.dimen.book_cover_height);
        imageUrlCache = new HashMap<>(500);
        clientId = CryptoUtil.getInstance().process(CryptoKeys.CLIENT_ID_KEY);
        clientSecret = CryptoUtil.getInstance().process(CryptoKeys.CLIENT_SECRET_KEY);
    }

    /**
     * Copies each filter's value under that filter's parameter name; a null filter adds nothing,
     * and a failed lookup still puts the name with a null value.
     */
    public final void addFilterParams(SeriesFilter seriesFilter, QueryParams params) {
        if (seriesFilter != null) {
            for (SeriesFilter.Filter key : seriesFilter.filters.keySet()) {
                String paramName = key.getParamName();
                Object paramValue = null;
                try {
                    paramValue = seriesFilter.filters.get(key);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                params.params.put(paramName, paramValue);
            }
        }
    }

    /**
     * ["12", "15"] gives "12,15"; an empty list gives "".
     */
    public String joinIds(List<String> ids) {
        return TextUtils.join(",", ids);
    }

    /**
     * Serializes the map to JSON with AppGson, runs it through CryptoUtil.process and URI-encodes
     * it with '=' left unescaped, giving url + "?q=" + that value.
     */
    public final String buildUrl(final String url, QueryParams params) {
        return MessageBuilder.concat(url, "?q=",
                Uri.encode(CryptoUtil.getInstance().process(AppGson.GSON.toJson(params.params)), "="));
    }

    /**
     * Starts from ApiResponse(-1, null), which is returned as is when the HTTP status isn't
     * successful; exceptions go through errorResponse.
     */
    public final <T> ApiResponse<T> executeResult(final Call<ApiResponse<T>> call) {
        ApiResponse<T> res = new ApiResponse<>(-1, null);
        try {
            Response<ApiResponse<T>> result = call.execute();
            if (result.isSuccessful()) {
                res = result.body();
            }
        } catch (Exception e) {
            res = errorResponse(e);
        }
        return res;
    }

    /**
     * Returns null when the HTTP status isn't successful. On an exception it builds
     * ListResult.error with a code mapped from the ErrorType: INTERRUPTED -2, 401 -500, 402 -501,
     * 503 -503, anything else 0.
     */
    public final <T> ListResult<T> executeList(final Call<ListResult<T>> call) {
        ListResult<T> res = null;
        try {
            Response<ListResult<T>> result = call.execute();
            if (result.isSuccessful()) {
                res = result.body();
            }
        } catch (Exception e) {
            final ErrorType error = ErrorType.fromException(e);
            String message = error.getMessage();
            int statusCode = 0;
            switch (error) {
                case INTERRUPTED:
                    statusCode = -2;
                    break;
                case HTTP_ERROR_401:
                    statusCode = -500;
                    break;
                case HTTP_ERROR_402:
                    statusCode = -501;
                    break;
                case HTTP_ERROR_503:
                    statusCode = -503;
                    break;
            }
            res = ListResult.error(statusCode, 0, message);
        }
        return res;
    }

    // Without a logged-in user, fetches and stores a guest token if none is saved yet.
    public final boolean hasSession() {
        // A logged-in user needs no guest token, so no request is made.
        if (INoorAccount.getInstance().isLoggedIn())
            return true;
        if (Configuration.getInstance().getGuestAuthToken() == null) {
            try {
                String token = getInstance().fetchVisitorToken().getData();
                // The token is saved before it is checked, so a null or empty token is stored as
                // well; true is returned only for a non-empty one.
                Configuration.getInstance().putPreference(ConfigKey.AUTH_TOKEN_GUEST.getKey(), token);
                return !TextUtils.isEmpty(token);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    /**
     * Builds a download URL without any network call: visitor id with client credentials, the
     * volume id, schema "1.0" and the DocFormat constant name as file type, encoded through
     * buildUrl's scheme.
     */
    public String getBookMbkUrl(String volumeId, DocFormat format) {
        QueryParams params = new QueryParams();
        params.putVisitorId();
        params.params.put("BookVolumeID", volumeId);
        params.params.put("SchemaVersion", "1.0");
        String tempString = format.name();
        params.params.put("FileType", tempString);
        return buildUrl("https://store.example/api/MobileBookReader//BookMbk/10", params);
    }

    /**
     * The ids travel as one comma-joined string, e.g. "12,15"; the timestamp is put into the map
     * as the Timestamp object itself.
     */
    public ApiResponse<VolumeList> fetchVolumes(List<String> volumyIds, Timestamp clientTimestamp) {
        QueryParams params = MessageBuilder.beginStoreAction(this, this);
        params.params.put("ClientTimestamp", clientTimestamp);
        String tempString = joinIds(volumyIds);
        params.params.put("VolumeIDList", tempString);
        return executeResult(bookApi.getVolumes(params.params));
    }

    /**
     * Sends the fixed value 2 and, only when onlySubscribedBooks is true, the IN_SUBSCRIPTION
     * usage name; otherwise it sends an empty string. Exceptions come back through errorResponse.
     */
    public ApiResponse<String> fetchSubscriptionToken(boolean onlySubscribedBooks) {
        try {
            int token = 2;
            String tempString = "";
            if (onlySubscribedBooks) {
                tempString = SeriesFilter.UsageType.IN_SUBSCRIPTION.name();
            }
            Response<ApiResponse<String>> res = bookApi.getSubscriptionToken(token, tempString).execute();
            if (res.isSuccessful()) {
                return res.body();
            } else {
                final ApiResponse<String> response = new ApiResponse<>();
                response.code = res.body().getCode();
                response.message = res.body().message;
                return response;
            }
        } catch (Exception ex) {
            return errorResponse(ex);
        }
    }

    /**
     * Maps the ErrorType to a code: INTERRUPTED -503, 401 -500, 402 -501, 503 -502, anything else
     * 0. The message comes from the ErrorType, and the generic type lets any ApiResponse call
     * share it.
     */
    public final <D> ApiResponse<D> errorResponse(Throwable ex) {
        int statusCode = 0;
        final ErrorType error = ErrorType.fromException(ex);
        final String msg = error.getMessage();
        switch (error) {
            case INTERRUPTED:
                statusCode = -503;
                break;
            case HTTP_ERROR_401:
                statusCode = -500;
                break;
            case HTTP_ERROR_402:
                statusCode = -501;
                break;
            case HTTP_ERROR_503:
                statusCode = -502;
                break;
        }
        final ApiResponse<D> response = new ApiResponse<>();
        response.code = statusCode;
        response.message = msg;
        return response;
    }

    /**
     * Group is the WishingListType constant name; start number and page size are sent as strings,
     * so pageSize 20 becomes "20".
     */
    public LoaderResult<BookManager> fetchMyBooks(final WishingListType type,
                                                  int startNumber,
                                                  int pageSize) {
        QueryParams params = MessageBuilder.beginStoreAction(this, this);
        String group = type.name();
        params.params.put("Group", group);
        group = MessageBuilder.appendSumAsString(startNumber, 1, new StringBuilder().append(""));
        params.params.put("StartNumber", group);
        group = "" + pageSize;
        params.params.put("PageSize", group);
        return executeList(bookApi.getMyBooks(params.params));
    }

    public ApiResponse<BookSeries> fetchPackage(String seriesId) {
        QueryParams params = MessageBuilder.beginStoreAction(this, this);
        params.params.put("PackageID", seriesId);
        return executeResult(bookApi.getPackage(params.params));
    }

    public ApiResponse<VolumeInfo> fetchVolumeInfo(List<String> volumeIds, Timestamp clientTimestamp) {
        QueryParams params = MessageBuilder.beginStoreAction(this, this);
        params.params.put("ClientTimestamp", clientTimestamp);
        String tempString = joinIds(volumeIds);
        params.params.put("VolumeIDList", tempString);
        return executeResult(bookApi.getVolumeInfo(params.params));
    }

    /**
     * Calls hasSession first for its side effect of saving a guest token and ignores its result.
     * Then it sends credentials, product type 5 and IsActive true in a plain map rather than a
     * QueryParams.
     */
    public LoaderResult<LicenseInfo> fetchLicenses() {
        hasSession();
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("ProductType", 5);
        params.put("IsActive", true);
        LoaderResult<LicenseInfo> lista = executeList(salesApi.getLicenses(params));
        return lista;
    }

    /** The subscription plans the sales service offers. */
    public ListResult<PlanItem> getSubscriptionPlans() {
        // hasSession is called only so a guest token gets saved when needed; its boolean is
        // ignored.
        hasSession();
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        return executeList(salesApi.getSubscriptionPlans(params));
    }

    /**
     * The ids go comma-joined under BookIDStringList; BookIDList is always sent as an empty
     * string.
     */
    public LoaderResult<BookEntry> fetchBooksByIds(final List<String> bookIds) {
        QueryParams params = MessageBuilder.beginStoreAction(this, this);
        String tempString = joinIds(bookIds);
        params.params.put("BookIDStringList", tempString);
        String identifiers = "";
        params.params.put("BookIDList", identifiers);
        return executeList(bookApi.getBooksByIds(params.params));
    }

    /**
     * Returns samplesDirectory/<bookId>, creating the folders when missing; the result of mkdirs
     * isn't checked.
     */
    public synchronized File getBookDir(String bookId) {
        File samplesDir = FileUtil.getDirectory(Configuration.samplesDirectory);
        File result = new File(samplesDir.getAbsolutePath() + File.separator + bookId);
        if (!result.exists()) {
            result.mkdirs();
        }
        return result;
    }

    /**
     * Opens the book's database file, whose folder getDatabasePath creates if needed, with the
     * default codec factory.
     */
    public synchronized Book getBookDatabase(String bookId) {
        String sampleBook = getDatabasePath(bookId);
        return DocumentFactory.open(ReaderApp.appContext, sampleBook, DefaultCodecFactory.getInstance());
    }

    /**
     * The folder name comes from BookIdUtils.getFolderName, so for id "abc" the path is
     * <samples>/<getFolderName("abc")>/abc.db.
     */
    public synchronized String getDatabasePath(String bookId) {
        return getBookDir(BookIdUtils.getFolderName(bookId)).getAbsolutePath()
                + File.separator + bookId + ".db";
    }

    /**
     * SearchArea is always the BOOK type value, and UsageType is added only for subscription
     * searches. Filters are added last, so a filter with the same parameter name replaces an
     * earlier entry in the HashMap.
     */
    public LoaderResult<BookManager> searchBooks(int startNumber, int pageSize, SeriesFilter seriesFilter, boolean inSubscription) {
        QueryParams params = MessageBuilder.beginStoreAction(this, this);
        final String startNumberString = MessageBuilder.appendSumAsString(startNumber, 1, MessageBuilder.newBuilderOf(""));
        params.params.put("StartNumber", startNumberString);
        final String pageSizeString = "" + pageSize;
        params.params.put("PageSize", pageSizeString);
        Integer searchType = SeriesFilter.Type.BOOK.getValue();
        params.params.put("SearchArea", searchType);
        if (inSubscription) {
            final String usageType = SeriesFilter.UsageType.IN_SUBSCRIPTION.name();
            params.params.put("UsageType", usageType);
        }
        addFilterParams(seriesFilter, params);
        LoaderResult<BookManager> lista = executeList(bookApi.searchBooks(params.params));
        return lista;
    }

    /**
     * Sends a null SearchArea when type is null. Any failure or unsuccessful response yields 0, so
     * 0 also stands for an error.
     */
    public int countBooks(int startNumber, int pageSize, SeriesFilter seriesFilter, SeriesFilter.Type type) {
        QueryParams params = MessageBuilder.beginStoreAction(this, this);
        final String startNumberString = MessageBuilder.appendSumAsString(startNumber, 1, MessageBuilder.newBuilderOf(""));
        params.params.put("StartNumber", startNumberString);
        final String pageSizeString = "" + pageSize;
        params.params.put("PageSize", pageSizeString);
        Integer searchType = null;
        if (type != null)
            searchType = type.getValue();
        params.params.put("SearchArea", searchType);
        addFilterParams(seriesFilter, params);
        int count = 0;
        try {
            Response<ListResult<Object>> res = bookApi.countBooks(params.params).execute();
            if (res.isSuccessful()) {
                count = res.body().getCount();
            }
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * Builds the URL once per book id from the id, the cover width and height and the type ".jpg",
     * encoded like buildUrl, and returns the cached string after that.
     */
    public String getBookImageUrl(String bookId) {
        String url = imageUrlCache.get(bookId);
        if (StringUtils.isEmpty(url)) {
            int hashSize = 6;
            int width = coverWidth;
            int height = coverHeight;
            HashMap<String, String> params = new HashMap<>(hashSize);
            params.put("BookID", bookId);
            params.put("Width", String.valueOf(width));
            params.put("Height", String.valueOf(height));
            params.put("Type", ".jpg");
            url = MessageBuilder.concat("https://store.example/api/MobileBookReader//BookImage/10", "?q=",
                    Uri.encode(CryptoUtil.getInstance().process(AppGson.GSON.toJson(params)), "="));
            imageUrlCache.put(bookId, url);
        }
        return url;
    }

    /**
     * The account's visitor id wins; the saved guest token is used only when that id is empty and
     * guestAvailable is true, otherwise the empty id is returned.
     */
    public final String getVisitorId(boolean guestAvailable) {
        String visitorId = INoorAccount.getInstance().getVisitorId();
        if (TextUtils.isEmpty(visitorId) && guestAvailable)
            visitorId = Configuration.getInstance().getGuestAuthToken();
        return visitorId;
    }

    /**
     * Sends credentials, device id, the given user name and the app version code as a string, e.g.
     * 42 becomes "42".
     */
    public ApiResponse<String> fetchPersonToken(String username) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("ClientId", clientId);
        params.put("ClientSecret", clientSecret);
        params.put("DeviceID", Configuration.getInstance().getDeviceId2());
        params.put("InoorPersonID", username);
        int versionCode = ReaderApp.getVersionCode();
        params.put("VersionCode", Integer.toString(versionCode));
        ApiResponse<String> result = executeResult(bookApi.getPersonToken(params));
        // A -2 code with no token data is rewritten to 1 before returning.
        if (result.getCode() == -2 && StringUtils.isNullOrEmpty(result.getData())) {
            result.setCode(1);
        }
        return result;
    }

    /**
     * putPersonId adds the account's user name with client credentials, then the device id and
     * version code are added; a -2 code with empty data is rewritten to 1, as in fetchPersonToken.
     */
    public ApiResponse<String> fetchVisitorToken() {
        QueryParams params = new QueryParams();
        params.putPersonId();
        params.putDeviceId();
        int versionCode = ReaderApp.getVersionCode();
        String tempString = Integer.toString(versionCode);
        params.params.put("VersionCode", tempString);
        ApiResponse<String> result = executeResult(bookApi.getVisitorToken(params.params));
        if (result.getCode() == -2 && StringUtils.isNullOrEmpty(result.getData())) {
            result.setCode(1);
        }
        return result;
    }
}

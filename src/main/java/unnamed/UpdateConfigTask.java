/*
 * Fetches the signed-in user's credit and expiry date from the sales server off the main thread,
 * stores both in the Configuration preferences and posts a PaymentEvent on the default EventBus.
 * doInBackground builds the request body from the StoreService client id, secret and visitor id,
 * and sends it through the lazily built shared CreditApi. For a signed-out user, or for any failed
 * or empty reply, it returns false and leaves the stored values untouched. Subscribers such as
 * WalletPaymentFragment refresh their views when the event arrives.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.valrito.account.INoorAccount;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.app.ConfigKey;
import org.valrito.noorreader.app.Configuration;
import org.valrito.noorreader.app.ServerSetting;
import org.valrito.noorreader.store.StoreService;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Reads the signed-in user's credit and its expiry date from the sales server into the
 * configuration, and posts a PaymentEvent when they are stored.
 */
public class UpdateConfigTask extends BackgroundTask<Void, Void, Boolean> {

    /** Posted when the stored credit has been brought up to date. */
    public static class PaymentEvent {
    }

    /** The user's credit call of the sales API (https://shop.example/api/SalesAPI/). */
    public interface CreditApi {
        @POST("Credit/10")
        Call<ApiResponse<Credit>> getCredit(@Body Map<String, Object> params);
    }

    /** The user's credit (in rials) and the date it expires. */
    public static class Credit {
        @SerializedName("Credit")
        public int credit;

        @SerializedName("ExpireDate")
        public String expireDate;
    }

    /**
     * Shared Retrofit proxy; it is null until the first getApi call builds it and is reused after
     * that.
     */
    public static CreditApi api;

    /**
     * Synchronized so that concurrent first calls build only one proxy. Every request passes
     * through ServerSetting.INSTANCE as an OkHttp interceptor, and bodies are converted with
     * AppGson.GSON.
     */
    public static synchronized CreditApi getApi() {
        if (api == null) {
            api = new Retrofit.Builder()
                    .baseUrl("https://shop.example/api/SalesAPI/")
                    .client(new OkHttpClient.Builder().addInterceptor(ServerSetting.INSTANCE).build())
                    .addConverterFactory(GsonConverterFactory.create(AppGson.GSON))
                    .build()
                    .create(CreditApi.class);
        }
        return api;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // A signed-out user gets false without any network call, and the stored credit stays as it
        // was.
        if (!INoorAccount.getInstance().isLoggedIn()) {
            return false;
        }
        StoreService store = StoreService.getInstance();
        // With capacity 4 and the default load factor of 0.75, the threshold is 3, so the three
        // entries fit without a resize.
        Map<String, Object> params = new HashMap<>(4);
        params.put("ClientId", store.clientId);
        params.put("ClientSecret", store.clientSecret);
        params.put("VisitorId", store.getVisitorId(false));
        // Runs synchronously on this background thread; a null result is handled by the next check
        // as a failure.
        ApiResponse<Credit> result = store.executeResult(getApi().getCredit(params));
        // All three failure cases return before the configuration is touched, so a posted
        // PaymentEvent always means both values were written.
        if (result == null || result.hasError() || result.getData() == null) {
            return false;
        }
        Credit credit = result.getData();
        Configuration configuration = Configuration.getInstance();
        configuration.putPreferenceByKey(ConfigKey.CURRENT_CREDIT, credit.credit);
        // A reply without ExpireDate stores an empty string rather than null next to the credit.
        configuration.putPreferenceByKey(ConfigKey.CREDIT_EXPIRE_DATE, credit.expireDate != null ? credit.expireDate : "");
        // Posted from the background thread, so a subscriber that updates views must ask for
        // main-thread delivery, as WalletPaymentFragment does.
        EventBus.getDefault().post(new PaymentEvent());
        return true;
    }
}

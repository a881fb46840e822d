/*
 * Lazily created singleton that wraps a Retrofit client for the feedback ticket API. The
 * constructor builds an OkHttp client with 10-second timeouts and the ServerSetting interceptor,
 * adds a Gson converter, and decrypts the API key once. getTicketThreads sends that key and the
 * signed-in account's user name, then converts the HTTP outcome into a ListResult through
 * toThreadResult. Calls use execute(), so they block the calling thread.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import org.valrito.account.INoorAccount;
import org.valrito.noorreader.app.AppGson;
import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.app.ServerSetting;
import org.valrito.noorreader.support.model.TicketThread;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FeedbackService {
    public static FeedbackService instance;
    public FeedbackApi api;
    public String apiKey;

    /**
     * Creation is guarded by the class lock, so concurrent first calls share one instance.
     */
    public static synchronized FeedbackService getInstance() {
        if (instance == null) {
            instance = new FeedbackService();
        }
        return instance;
    }

    public FeedbackService() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.SECONDS;
        builder.connectTimeout(10L, timeUnit);
        builder.readTimeout(10L, timeUnit);
        builder.writeTimeout(10L, timeUnit);
        builder.addInterceptor(ServerSetting.INSTANCE);
        OkHttpClient restClient = builder.build();
        GsonConverterFactory converterFactory = GsonConverterFactory.create(AppGson.GSON);
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl("https://feedback.example/api/v1.0/incident/");
        retrofitBuilder.client(restClient);
        retrofitBuilder.addConverterFactory(converterFactory);
        this.api = retrofitBuilder.build().create(FeedbackApi.class);
        // The key is decrypted once here and reused by every request.
        this.apiKey = CryptoUtil.getInstance().decrypt(EncodedKeys.feedbackKey);
        String userName = INoorAccount.getInstance().userName;
    }

    /**
     * A successful response returns its body, which can itself be null. Status 500 or higher
     * becomes a generic error with codes 0, any other failure status returns null, and thrown
     * exceptions are converted by ApiResponse.fromException.
     */
    public final <T> ApiResult<T> toResult(Call<FeedbackApi.ApiResponse<T>> call) {
        try {
            Response<FeedbackApi.ApiResponse<T>> httpResponse = call.execute();
            if (httpResponse.isSuccessful()) {
                return httpResponse.body();
            }
            if (httpResponse.code() >= 500) {
                return FeedbackApi.ApiResponse.error(0, 0, "خطایی رخ داده است");
            }
            return null;
        } catch (Exception ex) {
            return FeedbackApi.ApiResponse.fromException(ex);
        }
    }

    /**
     * Handles status codes the same way as toResult, but maps exceptions to negative codes itself.
     */
    public final <T> ListResult<T> toThreadResult(Call<ListResult<T>> call) {
        try {
            Response<ListResult<T>> httpResponse = call.execute();
            if (httpResponse.isSuccessful()) {
                return httpResponse.body();
            }
            if (httpResponse.code() >= 500) {
                return ListResult.error(0, 0, "خطایی رخ داده است");
            }
            return null;
        } catch (Exception ex) {
            int httpCode;
            ErrorType error = ErrorType.fromException(ex);
            // The switch keys on ErrorType's declaration order, so reordering that enum's
            // constants changes which codes come out; kinds not listed give 0.
            switch (error.ordinal()) {
                case 3:
                    httpCode = -2;
                    break;
                case 6:
                    httpCode = -501;
                    break;
                case 7:
                    httpCode = -500;
                    break;
                case 9:
                    httpCode = -503;
                    break;
                default:
                    httpCode = 0;
                    break;
            }
            return ListResult.error(httpCode, 0, error.getMessage());
        }
    }

    public ListResult<TicketThread> getTicketThreads(int offset, int max, String lastModified) {
        // The zero-based offset is sent as a one-based position: offset 0 is sent as 1.
        return toThreadResult(this.api.getTicketThreads(this.apiKey, INoorAccount.getInstance().userName, lastModified, offset + 1, max));
    }
}

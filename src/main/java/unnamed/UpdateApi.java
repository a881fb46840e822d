/*
 * Declares the version-check call and a generic envelope whose Message and Data fields Gson fills.
 * It also exposes one Gson and one Retrofit service shared by the update code. Both live in the
 * nested Holder, so they are created together on the first call to getJson or getService. The
 * class loader makes sure this happens only once.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import okhttp3.OkHttpClient;

import org.valrito.noorreader.app.ServerSetting;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The update server's API, and the Gson that the update module reads and writes its JSON with
 * (answers, the cached latest version, the user's last choice).
 */
public interface UpdateApi {

    /** The latest version of the package for devices of this SDK level. */
    @GET("api/version")
    Call<ApiResponse<AppVersion>> checkVersion(@Query("package") String packageName, @Query("sdk") int sdkInt);

    /** The server's answer: a message, and the data on success. */
    class ApiResponse<T> {
        @SerializedName("Message")
        private String message;

        @SerializedName("Data")
        private T data;

        public String getMessage() {
            return message;
        }

        public T getData() {
            return data;
        }
    }

    static Gson getJson() {
        return Holder.GSON;
    }

    static UpdateApi getService() {
        return Holder.SERVICE;
    }

    /** The shared instances, made on first use. */
    final class Holder {
        static final Gson GSON = new Gson();
        /**
         * Every request passes through the ServerSetting interceptor, and answers are parsed with
         * the same GSON instance that getJson returns.
         */
        static final UpdateApi SERVICE = new Retrofit.Builder()
                .baseUrl("https://update.example/")
                .client(new OkHttpClient.Builder().addInterceptor(ServerSetting.INSTANCE).build())
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .build()
                .create(UpdateApi.class);

        private Holder() {
        }
    }
}

/*
 * Builds the shared Gson instance used for account user data and HTTP bodies. It also lazily
 * creates one Retrofit client for the account server's user-info and token endpoints. Dates are
 * read and written through DateTypeAdapter.
 */
package org.valrito.account;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.valrito.noorreader.app.ServerSetting;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

import unnamed.UserInfo;
import unnamed.TokenResponse;

public class INoorService {
    /**
     * Created once in the static block; INoorAccount imports it statically, so both classes always
     * use the same date handling and leniency.
     */
    public static final Gson gson;

    static {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        gsonBuilder.registerTypeAdapter(Date.class, new DateTypeAdapter());
        gsonBuilder.setLenient();
        gson = gsonBuilder.create();
    }

    public interface NoorApi {
        @GET("/core/connect/userinfo")
        Call<UserInfo> getUserInfo(@Header("Authorization") String accessToken);

        /**
         * Form-encoded token request; the field names and grant type are supplied by the caller.
         */
        @FormUrlEncoded
        @POST("/core/connect/token")
        Call<TokenResponse> requestToken(@Field("client_id") String clientId,
                                            @Field("client_secret") String clientSecret,
                                            @Field("refresh_token") String refreshToken,
                                            @Field("grant_type") String grantType);
    }

    public static INoorService instance;

    /**
     * Lazily creates the single INoorService on first use; synchronized, so concurrent first calls
     * share one client.
     */
    public static synchronized NoorApi getApi() {
        if (instance == null) {
            instance = new INoorService();
        }
        return instance.api;
    }

    public NoorApi api;

    public INoorService() {
        // Created with its default level, which is NONE, so it logs nothing unless a level is set.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.addInterceptor(interceptor);
        clientBuilder.addInterceptor(ServerSetting.INSTANCE);
        clientBuilder.certificatePinner(CertificatePinner.DEFAULT);

        OkHttpClient client = clientBuilder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl("https://accounts.portal.example");
        retrofitBuilder.client(client);

        Retrofit retrofit = retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson)).build();

        api = retrofit.create(NoorApi.class);
    }

    /**
     * Raw interfaces, registered for Date only, so serialize can cast its argument to Date.
     */
    public static class DateTypeAdapter implements JsonSerializer, JsonDeserializer {

        private DateTypeAdapter() {
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            return parseDate(json);
        }

        @Override
        public JsonElement serialize(Object src, Type
                typeOfSrc, JsonSerializationContext context) {

            return formatDate((Date) src);
        }

        /**
         * Every "T" is replaced by a space, so a value shaped like yyyy-MM-ddTHH:mm:ss matches the
         * first pattern. The pattern with milliseconds is tried only when the first one throws,
         * because parse need not consume the whole text. Null is returned when both fail.
         */
        public Date parseDate(JsonElement dateElement) {
            try {
                // A new formatter on each call, since SimpleDateFormat is not thread-safe and the
                // Gson instance is shared.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                return format.parse(dateElement.getAsString().replaceAll("T", " "));
            } catch (ParseException e) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    return format.parse(dateElement.getAsString().replaceAll("T", " "));
                } catch (ParseException e2) {
                    e2.printStackTrace();
                    return null;
                }
            }
        }

        /**
         * Always writes without the "T" or milliseconds, in the same pattern the first parse
         * attempt reads.
         */
        public JsonElement formatDate(Date dateElement) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return new JsonPrimitive(format.format(dateElement));
        }

    }
}

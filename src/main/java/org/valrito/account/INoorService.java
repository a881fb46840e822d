package org.valrito.account;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.logging.HttpLoggingInterceptor;

import unnamed.FormEncoded;
import unnamed.GetRequest;
import unnamed.UserInfo;
import unnamed.HeaderValue;
import unnamed.TokenResponse;
import unnamed.JsonBuilder;
import unnamed.DeserializeContext;
import unnamed.PostRequest;
import unnamed.ValueDeserializer;
import unnamed.JsonNode;
import unnamed.HttpClient;
import unnamed.RestClient;
import unnamed.ClientOptions;
import unnamed.JsonStringNode;
import unnamed.SerializeContext;
import unnamed.ValueSerializer;
import unnamed.ApiCall;
import unnamed.JsonConverterFactory;
import unnamed.FormField;

public class INoorService {
    public static final Gson gson;

    static {
        JsonBuilder gsonBuilder = new JsonBuilder();
        gsonBuilder.datePattern = "yyyy-MM-dd HH:mm:ss";
        gsonBuilder.registerAdapter(Date.class, new DateTypeAdapter());
        gsonBuilder.lenient = true;
        gson = gsonBuilder.build();
    }

    public interface NoorApi {
        @GetRequest("/core/connect/userinfo")
        ApiCall<UserInfo> getUserInfo(@HeaderValue("Authorization") String accessToken);

        @FormEncoded
        @PostRequest("/core/connect/token")
        ApiCall<TokenResponse> requestToken(@FormField("client_id") String clientId,
                                            @FormField("client_secret") String clientSecret,
                                            @FormField("refresh_token") String refreshToken,
                                            @FormField("grant_type") String grantType);
    }

    public static INoorService instance;

    public static synchronized NoorApi getApi() {
        if (instance == null) {
            instance = new INoorService();
        }
        return instance.api;
    }

    public NoorApi api;

    public INoorService() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        HttpClient.Builder clientBuilder = new HttpClient.Builder();
        clientBuilder.interceptors.add(interceptor);
        clientBuilder.options = ClientOptions.DEFAULT;

        HttpClient client = new HttpClient(clientBuilder);

        RestClient.Builder retrofitBuilder = new RestClient.Builder();
        retrofitBuilder.baseUrl("https://accounts.portal.example");
        retrofitBuilder.client = client;

        RestClient retrofit = retrofitBuilder.addConverter(JsonConverterFactory.create(gson)).build();

        api = retrofit.create(NoorApi.class);
    }

    public static class DateTypeAdapter implements ValueSerializer, ValueDeserializer {

        private DateTypeAdapter() {
        }

        @Override
        public Object deserialize(JsonNode json, Type typeOfT, DeserializeContext context) {
            return parseDate(json);
        }

        @Override
        public JsonNode serialize(Object src, Type
                typeOfSrc, SerializeContext context) {

            return formatDate((Date) src);
        }

        public Date parseDate(JsonNode dateElement) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                return format.parse(dateElement.asString().replaceAll("T", " "));
            } catch (ParseException e) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
                    return format.parse(dateElement.asString().replaceAll("T", " "));
                } catch (ParseException e2) {
                    e2.printStackTrace();
                    return null;
                }
            }
        }

        public JsonNode formatDate(Date dateElement) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return new JsonStringNode(format.format(dateElement));
        }

    }
}

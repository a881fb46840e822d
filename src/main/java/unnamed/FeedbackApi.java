/*
 * Retrofit interface for the feedback server's ticket endpoints. It lists departments and a user's
 * tickets and messages, and it creates, rates and cancels tickets. Reads send GET query parameters
 * and writes send form-encoded POST fields, and every call carries the ApiKey header. List calls
 * return a ListResult, while writes return an ApiResponse whose Code alone decides success. An
 * ApiResponse can also be built locally for a call that failed before any answer arrived.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import org.valrito.noorreader.bookserivce.ErrorType;
import org.valrito.noorreader.support.model.TicketThread;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The feedback server's incident (support ticket) API, relative to
 * https://feedback.example/api/v1.0/incident/. Every call names the user by the account's user name.
 */
public interface FeedbackApi {

    /**
     * The only call that takes no user name; the API key header alone selects what is returned.
     */
    @GET("departments")
    Call<ListResult<ItemInfo>> getDepartments(@Header("ApiKey") String apiKey);

    /** The user's tickets changed since lastModified (null: all), one-based offset. */
    @GET("threads")
    Call<ListResult<TicketThread>> getTicketThreads(@Header("ApiKey") String apiKey, @Query("InoorId") String userName,
                                                    @Query("LastModified") String lastModified,
                                                    @Query("Offset") int offset, @Query("Max") int max);

    /** The messages of one ticket, oldest first. */
    @GET("activities")
    Call<ListResult<TicketActivity>> getActivities(@Header("ApiKey") String apiKey, @Query("InoorId") String userName,
                                                   @Query("IncidentId") String ticketId);

    /**
     * Title, text and product go as form fields; the answer's data is typed as a String.
     */
    @FormUrlEncoded
    @POST("create")
    Call<ApiResponse<String>> createTicket(@Header("ApiKey") String apiKey, @Field("InoorId") String userName,
                                           @Field("ProductId") String productId, @Field("Text") String text,
                                           @Field("Title") String title);

    /** Closes the ticket with the user's rating of the answers. */
    @FormUrlEncoded
    @POST("rate")
    Call<ApiResponse<String>> rateTicket(@Header("ApiKey") String apiKey, @Field("InoorId") String userName,
                                         @Field("IncidentId") String ticketId, @Field("Rate") float rate);

    /**
     * Sends the same fields as rateTicket, minus the rate.
     */
    @FormUrlEncoded
    @POST("cancel")
    Call<ApiResponse<String>> cancelTicket(@Header("ApiKey") String apiKey, @Field("InoorId") String userName,
                                           @Field("IncidentId") String ticketId);

    /**
     * The feedback server's answer: code 1 or more for success, 0 or less (with a message) for a
     * failure.
     */
    class ApiResponse<T> implements ApiResult<T> {
        /**
         * Gson fills this from the JSON key Code; its sign alone drives hasError and isSuccess.
         */
        @SerializedName("Code")
        public int code;

        @SerializedName("SubCode")
        public int subCode;

        @SerializedName("Message")
        public String message;

        @SerializedName("Data")
        public T data;

        /**
         * Builds an answer locally with no server call; data stays null, so a caller must check
         * hasError before reading getData. Example: error(0, 0, "x").hasError() is true because 0
         * <= 0.
         */
        public static <T> ApiResponse<T> error(int code, int subCode, String message) {
            ApiResponse<T> response = new ApiResponse<>();
            response.code = code;
            response.subCode = subCode;
            response.message = message;
            return response;
        }

        /** A failure with the message of the error type that ex stands for. */
        public static <T> ApiResponse<T> fromException(Exception ex) {
            // Code 0 makes the result count as an error, so callers treat a thrown exception like
            // a server refusal.
            return error(0, 0, ErrorType.fromException(ex).getMessage());
        }

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public int getSubCode() {
            return subCode;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public T getData() {
            return data;
        }

        @Override
        public boolean hasError() {
            // hasError and isSuccess are exact opposites on the same threshold; a code of exactly
            // 0 counts as an error.
            return code <= 0;
        }

        @Override
        public boolean isSuccess() {
            return code > 0;
        }
    }
}

/*
 * Gson fills the public fields from the JSON keys Code, SubCode, Message and Data, and only code
 * decides between success and error.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of a store or sales call: a status code (1 for success), the server's message and the
 * data it carries.
 */
public class ApiResponse<T> implements ApiResult<T> {
    /**
     * The only code counted as success; any other value, including the default 0 when the Code key
     * is missing, makes hasError true.
     */
    public static final int SUCCESS = 1;

    @SerializedName("Code")
    public int code;
    @SerializedName("SubCode")
    public int subCode;
    @SerializedName("Message")
    public String message;
    @SerializedName("Data")
    public T data;

    public ApiResponse() {
    }

    /**
     * Leaves subCode at 0 and message at null.
     */
    public ApiResponse(int code, T data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getSubCode() {
        return subCode;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * Returns the same value as getData.
     */
    public T getResult() {
        return data;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public boolean hasError() {
        return code != SUCCESS;
    }
}

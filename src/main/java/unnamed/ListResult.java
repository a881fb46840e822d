/*
 * Gson fills the fields from the server's JSON. The overrides of LoaderResult's getters map its
 * failure, data and error onto code, items and message, so a loader can treat a server page like
 * any other LoaderResult.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a store or sales list: a status code (1 for success), the server's message, the
 * items of the page and the number of items the whole list holds.
 */
public class ListResult<T> extends LoaderResult<T> {
    @SerializedName("Code")
    public int code;
    @SerializedName("SubCode")
    public int subCode;
    @SerializedName("Message")
    public String message;
    @SerializedName("Count")
    public int count;
    @SerializedName("Items")
    public List<T> items;

    /**
     * The base data stays null; getData returns items instead.
     */
    public ListResult() {
        super((List<T>) null);
    }

    /**
     * Builds a page with no items. Any code other than ApiResponse.SUCCESS makes hasError and
     * isFailed true.
     */
    public static <T> ListResult<T> error(int code, int subCode, String message) {
        ListResult<T> result = new ListResult<>();
        result.code = code;
        result.subCode = subCode;
        result.message = message;
        return result;
    }

    public boolean hasError() {
        return code != ApiResponse.SUCCESS;
    }

    public String getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public boolean isFailed() {
        return hasError();
    }

    @Override
    public List<T> getData() {
        return items;
    }

    @Override
    public int getErrorCode() {
        return code;
    }

    @Override
    public String getErrorMessage() {
        return message;
    }
}

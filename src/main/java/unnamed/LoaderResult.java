/*
 * The data constructor leaves failed false, errorCode zero and errorMessage null; the error
 * constructor sets failed and leaves data null. Callers check isFailed before getData, and
 * subclasses such as ListResult override the getters.
 */
package unnamed;

import java.util.List;

/**
 * One page of items delivered by an {@link AsyncLoader}, or the error that stopped it.
 */
public class LoaderResult<D> {
    public List<D> data;
    public int errorCode;
    public String errorMessage;
    public boolean failed;

    public LoaderResult(List<D> data) {
        this.data = data;
    }

    public LoaderResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.failed = true;
    }

    public boolean isFailed() {
        return failed;
    }

    public List<D> getData() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}

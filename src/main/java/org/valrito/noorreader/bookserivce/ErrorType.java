/*
 * Sorts thrown exceptions into error categories and gives a localized message for some of them.
 * fromException checks the exception's exact class against the classes each constant was declared
 * with, and falls back to UNKNOWN_ERROR. getMessage turns a category into a string resource, or an
 * empty string when the category has none.
 */
package org.valrito.noorreader.bookserivce;

import android.database.sqlite.SQLiteCantOpenDatabaseException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.channels.ClosedByInterruptException;

import org.apache.lucene.index.CorruptIndexException;
import org.valrito.noorreader.R;
import org.valrito.noorreader.app.ReaderApp;
import org.json.JSONException;

import unnamed.InvalidContentException;
import unnamed.ArchiveException;
import unnamed.ValidationException;
import unnamed.InvalidFormatException;

public enum ErrorType {
    NO_ERROR,
    UNKNOWN_ERROR(Exception.class),
    FILE_NOT_FOUND(FileNotFoundException.class),
    ILLEGAL_URI(MalformedURLException.class),
    INTERRUPTED(ClosedByInterruptException.class),
    ILLEGAL_ACCESS(
            IllegalAccessException.class,
            SecurityException.class
    ),
    TIME_OUT(
            java.net.SocketException.class,
            java.net.SocketTimeoutException.class
    ),
    UNKNOWN_HOST(
            java.net.UnknownHostException.class
    ),
    FULL_STORAGE(ValidationException.class),
    IO_READ_WRITE_ERROR(IOException.class),
    DATABASE_CAN_NOT_BE_OPEN(SQLiteCantOpenDatabaseException.class),
    INVALID_DATA(
            ArchiveException.class,
            JSONException.class,
            InvalidFormatException.class,
            InvalidContentException.class

    ),
    INDEX_FILE_CORRUPTED(CorruptIndexException.class),
    HTTP_ERROR_401,
    HTTP_ERROR_402,
    HTTP_ERROR_503;

    private Class<? extends Throwable>[] exceptions;

    /**
     * Constants declared without arguments, such as NO_ERROR and the HTTP_ERROR ones, get an empty
     * array here, so fromException never matches them.
     */
    ErrorType(Class<? extends Throwable>... exceptions) {
        this.exceptions = exceptions;
    }

    /**
     * Matching uses equals on the class, not instanceof, so only the listed classes themselves
     * match. For example, a plain IOException gives IO_READ_WRITE_ERROR, but an IOException
     * subclass that is not listed gives UNKNOWN_ERROR. Exception.class only catches a bare
     * Exception.
     */
    public static ErrorType fromException(Throwable exception) {
        for (ErrorType error : values()) {
            if (error.exceptions != null)
                for (Class<?> e : error.exceptions)
                    if (e.equals(exception.getClass()))
                        return error;
        }
        return UNKNOWN_ERROR;
    }

    /**
     * Only five categories have a message resource; any other constant, such as FULL_STORAGE or
     * HTTP_ERROR_503, returns "".
     */
    public String getMessage() {
        int resId = 0;
        switch (this) {
            case FILE_NOT_FOUND:
                resId = R.string.error_file_not_found;
                break;
            case ILLEGAL_URI:
                resId = R.string.error_illegal_uri;
                break;
            case TIME_OUT:
                resId = R.string.error_time_out;
                break;
            case UNKNOWN_HOST:
                resId = R.string.error_unknown_host;
                break;
            case INVALID_DATA:
                resId = R.string.error_invalid_data;
                break;
        }
        // A resId of 0 means no case matched, so no resource lookup is made.
        return resId > 0 ? ReaderApp.appContext.getString(resId) : "";
    }

}

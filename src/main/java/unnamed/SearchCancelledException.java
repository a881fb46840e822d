/*
 * A checked exception, so code that throws it must catch it or declare it.
 */
package unnamed;

/**
 * A search that ended without results to give.
 */
public class SearchCancelledException extends Exception {

    public SearchCancelledException(String message) {
        super(message);
    }
}

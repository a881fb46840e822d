/*
 * Pure string helpers over the id scheme: everything before the first '_' is the series id, which
 * also names the series folder and the document key.
 */
package unnamed;

/**
 * Splits library ids. A series id is a number ("1024"); a document (volume) id is the series id,
 * '_' and the volume number ("1024_2"). A series id given where a document id is expected stands
 * for its first volume.
 */
public final class BookIdUtils {

    private BookIdUtils() {
    }

    /**
     * The series id of a document id; a series id gives itself.
     */
    public static String normalizeId(String id) {
        if (id == null) return null;
        int sep = id.indexOf('_');
        // Example: "1024_2" gives "1024", and "1024" comes back unchanged.
        return sep < 0 ? id : id.substring(0, sep);
    }

    public static String getSeriesId(String id) {
        return normalizeId(id);
    }

    /**
     * The folder that holds the files of the id's series.
     */
    public static String getFolderName(String id) {
        return normalizeId(id);
    }

    /**
     * The key under which the parts of one document are grouped: its series id.
     */
    public static String toDocumentKey(String id) {
        return normalizeId(id);
    }

    public static int getVolumeNumber(String documentId) {
        int sep = documentId.indexOf('_');
        // documentId must not be null. "1024_2" gives 2 and "1024" gives 1; a non-numeric part
        // after '_' throws NumberFormatException.
        return sep < 0 ? 1 : Integer.parseInt(documentId.substring(sep + 1));
    }

    /**
     * The numeric series id of an id.
     */
    public static int toBookId(String id) {
        // Throws NumberFormatException when the series part is not a number, and also for a null
        // id.
        return Integer.parseInt(normalizeId(id));
    }
}

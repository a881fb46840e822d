/*
 * Copies the entry's id and name into a new Subject; it keeps no state, so the single INSTANCE
 * serves every caller.
 */
package unnamed;

import java.util.function.Function;

/**
 * Turns a subject entry of the catalog into the library's subject row.
 */
public class SubjectEntryMapper implements Function<CatalogData.SubjectEntry, Subject> {
    public static final SubjectEntryMapper INSTANCE = new SubjectEntryMapper();

    @Override
    public Subject apply(CatalogData.SubjectEntry entry) {
        return new Subject(entry.id, entry.name);
    }
}

/*
 * A plain data holder filled from the catalog JSON. The books list links series to subjects by id,
 * and the subjects list gives each id a name, so a series' subject name is found by matching
 * subjectId to a subject's id.
 */
package unnamed;

import java.util.List;

/**
 * The subject catalog that ships with the bundled books (the s.json asset): the subjects, and the
 * book series filed under each, one pair per entry.
 */
public class CatalogData {
    public List<BookEntry> books;
    public List<SubjectEntry> subjects;

    /** Files the series bookId under the subject subjectId. */
    public static class BookEntry {
        public String bookId;
        public String subjectId;
    }

    /**
     * A subject; books refer to it by its id.
     */
    public static class SubjectEntry {
        public String id;
        public String name;
    }

    public List<BookEntry> getBooks() {
        return books;
    }

    public List<SubjectEntry> getSubjects() {
        return subjects;
    }
}

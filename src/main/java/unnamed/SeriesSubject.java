/*
 * An ORMLite row linking one series id to one subject id. Rows have their own generated key, so a
 * series can appear under several subjects.
 */
package unnamed;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Files one series under one subject.
 */
@DatabaseTable(tableName = "SeriesSubject")
public class SeriesSubject {
    /**
     * The database assigns Id on insert; the two-argument constructor leaves it 0 until then.
     */
    @DatabaseField(generatedId = true, columnName = "Id")
    private int id;
    @DatabaseField(columnName = "SeriesId")
    private String seriesId;
    @DatabaseField(columnName = "SubjectId")
    private String subjectId;

    public SeriesSubject() {
    }

    public SeriesSubject(String seriesId, String subjectId) {
        this.seriesId = seriesId;
        this.subjectId = subjectId;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getSubjectId() {
        return subjectId;
    }
}

package unnamed;

public class SeriesInfo extends BaseSeries {
    public int getSeriesCount() {
        return seriesCount;
    }

    /**
     * Filled from the "SeriesCount" JSON key; read-only from outside.
     */
    @JsonField("SeriesCount")
    private int seriesCount;
}

/*
 * Series data whose count Gson fills from the JSON field SeriesCount.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

public class SeriesInfo extends BaseSeries {
    public int getSeriesCount() {
        return seriesCount;
    }

    @SerializedName("SeriesCount")
    private int seriesCount;
}

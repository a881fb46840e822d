/*
 * Gson target for the update server's version description. Each field is filled by reflection from
 * its JSON key and read back through getters only. Markets is a list of wrapper entries, each
 * holding one Market value.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.valrito.applicationupdate.Market;

/**
 * The latest version of the app as the update server describes it: its code and name, whether the
 * update is forced, its change log, and where it can be had (stores, or a market or web address).
 */
public class AppVersion {
    @SerializedName("VersionCode")
    private int versionCode;

    @SerializedName("VersionName")
    private String versionName;

    /**
     * Mapped from IsForced; stays false when the key is missing.
     */
    @SerializedName("IsForced")
    private boolean forced;

    @SerializedName("Description")
    private String description;

    @SerializedName("MarketUrl")
    private String marketUrl;

    @SerializedName("WebUrl")
    private String webUrl;

    /**
     * Null when the reply has no Markets key, because Gson leaves unmatched fields at their
     * defaults.
     */
    @SerializedName("Markets")
    private List<MarketEntry> markets;

    /** A store that offers this version. */
    public static class MarketEntry {
        /**
         * The store value held by this entry; null when the entry has no Market key.
         */
        @SerializedName("Market")
        private Market market;

        public Market getMarket() {
            return market;
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean isForced() {
        return forced;
    }

    public String getDescription() {
        return description;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public List<MarketEntry> getMarkets() {
        return markets;
    }
}

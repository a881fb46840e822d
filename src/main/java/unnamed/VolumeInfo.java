/*
 * Gson model of one downloadable volume, mapped from the store's capitalized JSON keys. number and
 * size stay 0 when a key is missing.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import org.valrito.nbk.domain.metadata.DocFormat;

/**
 * One volume of a store book: its document id ("1024_2"), the format it is downloaded in, its
 * number in the book and its size in kilobytes.
 */
public class VolumeInfo {
    @SerializedName("DocID")
    public String docId;
    @SerializedName("Format")
    public DocFormat format;
    @SerializedName("Number")
    public int number;
    @SerializedName("Size")
    public int size;

    public String getDocId() {
        return docId;
    }

    public DocFormat getFormat() {
        return format;
    }
}

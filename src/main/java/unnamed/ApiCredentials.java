package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Request body holding visitor and client credentials plus book ids; each field is serialized
 * under its SerializedName name.
 */
public class ApiCredentials {

    public ApiCredentials(String visitorId, String clientId, String clientSecret, ArrayList<BookModel.BookEntry> bookIds) {
        this.visitorId = visitorId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.bookIds = bookIds;
    }

    @SerializedName("VisitorId")
    public String visitorId;
    @SerializedName("ClientId")
    public String clientId;
    @SerializedName("ClientSecret")
    public String clientSecret;
    @SerializedName("BookIDList")
    public ArrayList<BookModel.BookEntry> bookIds;
}

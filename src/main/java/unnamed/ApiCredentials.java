package unnamed;

import java.util.ArrayList;

/**
 * Request body holding visitor and client credentials plus book ids; each field is serialized
 * under its JsonField name.
 */
public class ApiCredentials {

    public ApiCredentials(String visitorId, String clientId, String clientSecret, ArrayList<BookModel.BookEntry> bookIds) {
        this.visitorId = visitorId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.bookIds = bookIds;
    }

    @JsonField("VisitorId")
    public String visitorId;
    @JsonField("ClientId")
    public String clientId;
    @JsonField("ClientSecret")
    public String clientSecret;
    @JsonField("BookIDList")
    public ArrayList<BookModel.BookEntry> bookIds;
}

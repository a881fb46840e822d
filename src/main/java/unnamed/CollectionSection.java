/*
 * A data holder whose books list starts empty, so it is not null unless reassigned.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A dashboard row of books under a title; its link opens the whole list.
 */
public class CollectionSection extends DashboardSection {
    public String title;
    public String linkUrl;
    public List<BookManager> books = new ArrayList<>();
}

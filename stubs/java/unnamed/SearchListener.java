package unnamed;

/**
 * Stand-in for the query listener of the material search view library that MaterialSearchView
 * stands for (not identified, not served): told of each change of the query and of its
 * submission.
 */
public interface SearchListener {
    boolean onQueryTextSubmit(CharSequence query);

    void onQueryTextChange(CharSequence newQuery);
}

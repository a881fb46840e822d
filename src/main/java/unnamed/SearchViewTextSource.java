/*
 * A source for Observable.create. On subscribe it installs a query listener on the search view
 * that emits every edit and every submit as a SearchQuery. The listener is removed when the
 * subscription ends.
 */
package unnamed;

import androidx.appcompat.widget.SearchView;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.Subscriptions;

/**
 * Emits a SearchQuery each time the text of a search view changes or is submitted, until the
 * subscriber unsubscribes.
 */
public class SearchViewTextSource implements Observable.OnSubscribe<SearchQuery> {
    public final SearchView view;

    public SearchViewTextSource(SearchView view) {
        this.view = view;
    }

    @Override
    public void call(final Subscriber<? super SearchQuery> subscriber) {
        // Setting a listener replaces any earlier one, so one view feeds only its latest
        // subscriber.
        view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(new SearchQuery(query, true));
                }
                // Returning true marks the submit as handled, so the search view does not run its
                // own default action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(new SearchQuery(newText, false));
                }
                return true;
            }
        });
        // Unsubscribing clears the listener, so the view no longer holds the subscriber.
        subscriber.add(Subscriptions.create(new Action0() {
            @Override
            public void call() {
                view.setOnQueryTextListener(null);
            }
        }));
    }
}
